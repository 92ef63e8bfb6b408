/*
 * Tests a JDBC connection over a GemFire region named quotes in a test cache. The first test
 * stores plain values and one transformed transport message, then reads all values through a plain
 * statement and ordered key/value rows through a prepared query with a bound key. The second test
 * checks that the connection refuses a wrong statement class and an unknown region, and that
 * closing it also closes its statements and registered hooks.
 */
package zallarex.messaging.jdbc.gemfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gemstone.gemfire.cache.Region;

import zallarex.TestCache;
import zallarex.messaging.gemfire.GemfireDefaultTransformer;

import java.io.Closeable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.junit.Test;

public class ConnectionTest {

	/**
	 * Each call builds a new Properties object, so changes made by one test do not carry into
	 * later connections.
	 */
	private static Properties props() {
		Properties props = new Properties();
		props.setProperty("targetRegion", "/quotes");
		props.setProperty("user", "reader");
		props.setProperty("password", "secret");
		return props;
	}

	@Test
	public void statementsAndPreparedStatementsGiveRows() throws Exception {
		Region quotes = TestCache.region("quotes", null);
		quotes.put("a", 10);
		quotes.put("b", 20);
		// The value is stored as a transport message, but the expected set below holds 30, so
		// reading the rows gives back the original value.
		quotes.put("c", new GemfireDefaultTransformer().transformToTransportMessage(30));
		GFIGemfireConnection conn = new GFIGemfireConnection("jdbc:gemfire:test", props());

		Statement statement = conn.createStatement();
		assertTrue(statement instanceof GFIGemfireStatement);
		ResultSet rows = statement.executeQuery("select * from /quotes");
		assertSame(rows, statement.getResultSet());
		Set<Object> values = new HashSet<Object>();
		while (rows.next()) {
			values.add(rows.getObject(1));
		}
		assertEquals(new HashSet<Object>(Arrays.asList(10, 20, 30)), values);

		PreparedStatement prepared = conn.prepareStatement("select e.key, e.value from /quotes.entries e where e.key > $1 order by e.key");
		// With $1 bound to "a", the filter key > "a" keeps only b and c, and ordering by key puts
		// b first, which the row checks below follow.
		prepared.setString(1, "a");
		rows = prepared.executeQuery();
		assertEquals("key", rows.getMetaData().getColumnName(1));
		assertTrue(rows.next());
		assertEquals("b", rows.getObject("key"));
		assertEquals(20, rows.getObject(2));
		assertTrue(rows.next());
		assertEquals(30, rows.getObject("value"));
		assertFalse(rows.next());
	}

	@Test
	public void connectionFindsRegionsRefusesForeignStatementsAndClosesAll() throws Exception {
		TestCache.region("quotes", null);
		Properties props = props();
		// String does not extend the required statement type, so createStatement must fail.
		props.setProperty(GFIGemfireConnection.PROP_STATEMENT_CLASS, String.class.getName());
		GFIGemfireConnection conn = new GFIGemfireConnection("jdbc:gemfire:test", props);
		try {
			conn.createStatement();
			fail();
		} catch (SQLException e) {
			assertTrue(e.getSQLState().contains("doesn't extend"));
		}
		assertEquals("/quotes", conn.getRegion("quotes").getFullPath());
		try {
			conn.getRegion("nothing");
			fail();
		} catch (SQLException e) {
			assertEquals("Can not find proper region [nothing]", e.getMessage());
		}

		conn = new GFIGemfireConnection("jdbc:gemfire:test", props());
		Statement statement = conn.createStatement();
		PreparedStatement prepared = conn.prepareStatement("select * from /quotes");
		// A one-element array lets the anonymous Closeable record that close reached it.
		final boolean[] hookClosed = {false};
		conn.addCloseableHook(new Closeable() {
			public void close() {
				hookClosed[0] = true;
			}
		});
		conn.close();
		assertTrue(conn.isClosed());
		assertTrue(statement.isClosed());
		assertTrue(prepared.isClosed());
		assertTrue(hookClosed[0]);
		try {
			conn.createStatement();
			fail();
		} catch (SQLException e) {
			assertEquals("Connection closed", e.getMessage());
		}
	}
}
