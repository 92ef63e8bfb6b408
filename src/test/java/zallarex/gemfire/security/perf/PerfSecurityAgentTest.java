/*
 * Checks that PerfSecurityAgent works only when the system property named by SWITCH is "true".
 * Without it, setCollecting throws with a message naming the -D flag, getLatestResult throws,
 * collecting stays false, and the slot map still has 40 entries, the last of them empty. With the
 * switch on, result strings start with "collecting=" followed by the current state. The property
 * is cleared at the end so other tests do not see it.
 */
package zallarex.gemfire.security.perf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

public class PerfSecurityAgentTest {

	private static final String SWITCH = "fi_gemfire_security.performance";

	@Test
	public void operationsNeedTheSwitchAndCollectWithIt() {
		PerfSecurityAgent agent = new PerfSecurityAgent();
		System.clearProperty(SWITCH);
		try {
			agent.setCollecting(true);
			fail();
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("-D" + SWITCH + "=true"));
		}
		try {
			agent.getLatestResult();
			fail();
		} catch (IllegalStateException e) {
			assertFalse(agent.getCollecting());
		}
		Map<String, String> slots = agent.getCollectingAsMap();
		assertEquals(40, slots.size());
		assertEquals("", slots.get("monitory_entry_40"));

		System.setProperty(SWITCH, "true");
		try {
			agent.setCollecting(true);
			assertTrue(agent.getCollecting());
			assertTrue(agent.getCurrentResultAsMilliSeconds().startsWith("collecting=true"));
			agent.resetPerformanceCollecting();
			assertTrue(agent.getLatestResult().startsWith("collecting=true"));
			agent.setCollecting(false);
			assertFalse(agent.getCollecting());
			assertTrue(agent.getLatestResult().startsWith("collecting=false"));
			assertTrue(agent.getCurrentResultAsSeconds().startsWith("collecting=false"));
			// The slot map keeps 40 entries whether or not collecting is on.
			assertEquals(40, agent.getCollectingAsMap().size());
		} finally {
			System.clearProperty(SWITCH);
		}
	}
}
