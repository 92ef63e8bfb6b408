/*
 * Captures System.out while Constants.main runs, and restores it in finally so that a failure
 * leaves later output unredirected. It then checks the four HOST, HOSTFQDN, UID and PID lines,
 * with UID matching user.name and PID matching this process.
 */
package zallarex.gemfire;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConstantsTest {

	@Test
	public void mainPrintsHostUserAndPid() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			Constants.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString();
		assertTrue(printed, printed.matches("(?s)HOST:\\S+\\RHOSTFQDN:\\S+\\RUID:\\S+\\RPID:\\d+\\R"));
		assertTrue(printed.contains("UID:" + System.getProperty("user.name")));
		assertTrue(printed.contains("PID:" + ProcessHandle.current().pid()));
	}
}
