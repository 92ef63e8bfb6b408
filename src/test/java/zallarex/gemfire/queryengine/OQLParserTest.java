/*
 * Checks that OQLParser.getRegionPath returns the path after FROM in a select, ignoring case,
 * spaces, newlines and a missing WHERE, and returns null for a delete or a region without a
 * leading slash.
 */
package zallarex.gemfire.queryengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OQLParserTest {

	@Test
	public void regionPathIsFoundWithAndWithoutWhere() {
		assertEquals("/orders", OQLParser.getRegionPath("select * from /orders where x > 1"));
		assertEquals("/root/trades", OQLParser.getRegionPath("  SELECT t.id\nFROM /root/trades  "));
		assertNull(OQLParser.getRegionPath("delete from /orders"));
		assertNull(OQLParser.getRegionPath("select * from orders"));
	}
}
