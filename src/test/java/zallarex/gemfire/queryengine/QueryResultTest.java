/*
 * Tests the query result types over /pieces, a region of ten entries k0..k9 mapped to v0..v9.
 * Piecewise results hold the first three values and get the rest from the region through a
 * QueryEngine while iterating; each is tried fresh, after a serialization round trip, and after
 * some next calls. Sync results and the factory's choice between native and plain results are
 * checked with a ready-made payload. A bulk query shows that keys not found are left out. Every
 * iteration check requires all ten values, in any order.
 */
package zallarex.gemfire.queryengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gemstone.gemfire.cache.Region;

import zallarex.TestCache;
import zallarex.gemfire.queryengine.dynamicresult.DynamicResult;
import zallarex.gemfire.queryengine.dynamicresult.DynamicResultFactory;
import zallarex.gemfire.queryengine.dynamicresult.NativeSyncResult;
import zallarex.gemfire.queryengine.dynamicresult.PiecewiseResultImpl;
import zallarex.gemfire.queryengine.dynamicresult.SyncResult;
import zallarex.gemfire.queryengine.nresult.BKQueryResult;
import zallarex.gemfire.queryengine.nresult.PWQueryResult;
import zallarex.gemfire.queryengine.nresult.SyncQueryResult;
import zallarex.gemfire.queryengine.request.QueryRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class QueryResultTest {

	private static final int COUNT = 10;

	/**
	 * Keys kept in order k0..k9, the order in which they are given to the piecewise results.
	 */
	private static final ArrayList<String> keys = new ArrayList<String>();

	private static final Set<String> values = new HashSet<String>();

	@BeforeClass
	public static void fillRegion() {
		Region region = TestCache.region("pieces", null);
		for (int i = 0; i < COUNT; i++) {
			keys.add("k" + i);
			values.add("v" + i);
			region.put("k" + i, "v" + i);
		}
	}

	/**
	 * Reads an iterator to its end and collects what it returns.
	 */
	private static List<Object> drain(Iterator<?> it) {
		List<Object> list = new ArrayList<Object>();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	/**
	 * Requires exactly ten items whose set equals the ten values, so both a duplicate and a
	 * missing value fail.
	 */
	private static void assertAllValues(Iterator<?> it) {
		List<Object> list = drain(it);
		assertEquals(COUNT, list.size());
		assertEquals(values, new HashSet<Object>(list));
	}

	/**
	 * A new list on each call, because every result gets its own copy of the same three-value
	 * head.
	 */
	private static List<String> head() {
		return new ArrayList<String>(Arrays.asList("v0", "v1", "v2"));
	}

	@Test
	public void piecewiseResultsFetchTheRestThroughBulkQuery() throws Exception {
		// Records the threads that exist before any engine starts, so the check at the end only
		// looks at threads this test created.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		QueryEngine engine = new QueryEngine(2);
		PWQueryResult<String, String> pw = new PWQueryResult<String, String>(keys, head());
		pw.setThreshold(3);
		pw.setQueryEngine(engine);
		pw.setPath("/pieces");
		pw.setID("q1");
		// size reports all ten keys, even though only three values are held.
		assertEquals(COUNT, pw.size());
		assertAllValues(pw);
		// iterator() starts again from the first value, so a second full pass also yields all ten.
		assertAllValues(pw.iterator());

		PWQueryResult<String, String> read = TestCache.roundTrip(new PWQueryResult<String, String>(keys, head()));
		read.setThreshold(3);
		read.setQueryEngine(engine);
		read.setPath("/pieces");
		// After two next calls have consumed part of the head, iterator() still returns all ten
		// values.
		read.next();
		read.next();
		assertAllValues(read.iterator());

		PiecewiseResultImpl<String, String> impl = new PiecewiseResultImpl<String, String>(3, head(), keys);
		impl.setQueryEngine(engine);
		impl.setPath("/pieces");
		assertAllValues(impl);
		assertAllValues(impl.iterator());

		PiecewiseResultImpl<String, String> implRead = TestCache.roundTrip(new PiecewiseResultImpl<String, String>(3, head(), keys));
		// The read-back copy gets its own engine, set after deserialization, before it is used.
		implRead.setQueryEngine(new QueryEngine(COUNT));
		implRead.setPath("/pieces");
		implRead.next();
		assertAllValues(implRead.iterator());

		// fetch threads left idle must not keep the JVM from exiting
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread) && !thread.isDaemon()) {
				thread.join(2000);
				assertFalse(thread.getName() + " still runs", thread.isAlive());
			}
		}
	}

	@Test
	public void syncAndBulkResultsIterateTheirPayload() throws Exception {
		ArrayList<String> payload = new ArrayList<String>(values);
		ArrayList<String> metaData = new ArrayList<String>(Arrays.asList("value"));

		// A request with metadata gives a NativeSyncResult that keeps the metadata list as given.
		DynamicResult<?> result = DynamicResultFactory.createResult(new QueryRequest("select * from /pieces"), payload, metaData);
		assertTrue(result instanceof NativeSyncResult);
		assertEquals(metaData, result.getMetaData());
		assertAllValues(result);
		QueryRequest nonNative = new QueryRequest("select * from /pieces");
		// Marking the request as non-native makes the factory return a plain SyncResult instead.
		nonNative.setNonNativeClient(true);
		result = DynamicResultFactory.createResult(nonNative, payload);
		assertEquals(SyncResult.class, result.getClass());
		assertAllValues(result.iterator());
		assertAllValues(result);

		SyncQueryResult<String> sync = new SyncQueryResult<String>(payload);
		// toString starts with the class name.
		assertTrue(sync.toString().startsWith("SyncQueryResult"));
		assertAllValues(sync);

		// A bulk query for k1, k2 and missing returns a map of only the two keys found, with
		// metadata ["*"], and iterating it yields two items.
		BKQueryResult<String, String> bulk = new QueryEngine(1).bulkQuery("q2", "/pieces", Arrays.asList("k1", "k2", "missing"));
		assertEquals(new HashMap<String, String>() {{ put("k1", "v1"); put("k2", "v2"); }}, bulk.getPayload());
		assertEquals(Arrays.asList("*"), bulk.getMetaData());
		assertEquals(2, drain(bulk).size());
	}
}
