/*
 * Sends command requests, responses, query results and a batch job model through
 * TestCache.roundTrip, which also asserts that the encoding omits the class name. Each copy is
 * compared with its original by class and toString, plus request type for requests;
 * PiecewiseResultImpl is compared by its payload and key list. A field that toString leaves out is
 * therefore not checked.
 */
package zallarex.gemfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvetro.dsp.job.BatchJobModel;

import zallarex.TestCache;
import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.command.CmdRequestWrapper;
import zallarex.gemfire.commandregion.command.NativeCmdResponse;
import zallarex.gemfire.commandregion.exception.NativeDataSerializableThrowable;
import zallarex.gemfire.commandregion.plus.CacheSnapshotRequest;
import zallarex.gemfire.commandregion.plus.CmdAdminRequest;
import zallarex.gemfire.commandregion.plus.CompiledQueryHitsStatisticRequest;
import zallarex.gemfire.commandregion.plus.ConfigureRequest;
import zallarex.gemfire.commandregion.plus.JmxUrlQueryRequest;
import zallarex.gemfire.commandregion.plus.OqlExecuterRequest;
import zallarex.gemfire.commandregion.plus.RegionEntryRequest;
import zallarex.gemfire.commandregion.plus.RegionIndexRequest;
import zallarex.gemfire.commandregion.plus.RegistrationRequest;
import zallarex.gemfire.queryengine.dynamicresult.NativeSyncResult;
import zallarex.gemfire.queryengine.dynamicresult.PiecewiseResultImpl;
import zallarex.gemfire.queryengine.nrequest.BKQueryRequest;
import zallarex.gemfire.queryengine.nrequest.PWQueryRequest;
import zallarex.gemfire.queryengine.nrequest.SyncQueryRequest;
import zallarex.gemfire.queryengine.nresult.BKQueryResult;
import zallarex.gemfire.queryengine.nresult.PWQueryResult;
import zallarex.gemfire.queryengine.nresult.SyncQueryResult;
import zallarex.gemfire.queryengine.request.PiecewiseQueryRequest;
import zallarex.gemfire.queryengine.request.QueryRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.junit.Test;

public class WireFormTest {

	@Test
	public void requestsSurviveTheWire() throws Exception {
		// The operation and log level are set before the array is built, so that both values
		// travel through the round trip.
		ConfigureRequest configure = new ConfigureRequest();
		configure.setOperation(ConfigureRequest.LOG4J_LOGLEVEL_SET);
		configure.setLog4jLogLevel("DEBUG");
		// Holds one instance of each request class, with parameters of different kinds: Integer,
		// String, Long, null, a list of keys and a string array.
		CmdRequest[] requests = {
				new QueryRequest("select * from /a where x = $1", new Object[] {1}),
				new PiecewiseQueryRequest<String>("select * from /a", new Object[] {"p"}, 5),
				new SyncQueryRequest("select * from /a", new Object[] {2L}),
				new PWQueryRequest("select * from /a", null, 7),
				new BKQueryRequest<String>(new ArrayList<String>(Arrays.asList("k1", "k2")), "/a"),
				new CacheSnapshotRequest(CacheSnapshotRequest.SAVE_SNAPSHOT_KEY, "/a", "/tmp", new String[] {"x@y"}),
				new CmdAdminRequest(CmdAdminRequest.CMD_LIST_RECENT_REQUESTS),
				new CompiledQueryHitsStatisticRequest(),
				configure,
				new JmxUrlQueryRequest("rmi"),
				new OqlExecuterRequest("select * from /a", true, "getName", true),
				new RegionEntryRequest(RegionEntryRequest.ADD_ENTRY, "/a", "1", "int", "v", "string"),
				new RegionIndexRequest("create", "/a", "idx", "function", "x", "/a"),
				new RegistrationRequest(RegistrationRequest.REGISTER_COMMAND, "T", "some.Handler"),
		};
		// The request type and toString must survive as well as the class.
		for (CmdRequest request : requests) {
			CmdRequest read = TestCache.roundTrip(request);
			assertEquals(request.getClass(), read.getClass());
			assertEquals(request.getRequestType(), read.getRequestType());
			assertEquals(request.toString(), read.toString());
		}
		// Index 13 is the last element, the RegistrationRequest, whose toString begins with a
		// newline.
		assertTrue(requests[13].toString().startsWith("\nRegistrationRequest"));
	}

	@Test
	public void responsesResultsAndModelsSurviveTheWire() throws Exception {
		// The error carries a cause, so the round trip must keep a chain of two throwables.
		NativeCmdResponse response = new NativeCmdResponse();
		response.setPayload("partial");
		response.setError(new IllegalStateException("bad", new RuntimeException("cause")));
		NativeCmdResponse readResponse = TestCache.roundTrip(response);
		assertEquals("partial", readResponse.getPayload());
		// The error comes back as NativeDataSerializableThrowable rather than
		// IllegalStateException, still carrying the original message and the cause's message.
		assertTrue(readResponse.getError() instanceof NativeDataSerializableThrowable);
		assertEquals("bad", readResponse.getError().getMessage());
		assertEquals("cause", readResponse.getError().getCause().getMessage());

		// The wrapper has times and an error set, and it sits inside a LinkedList payload, so
		// nested wrappers must survive inside a response.
		CmdRequestWrapper wrapper = new CmdRequestWrapper(new CmdAdminRequest(CmdAdminRequest.CMD_SHUTDOWN));
		wrapper.setStartTime(5);
		wrapper.setEndTime(8);
		wrapper.setError(new Exception("failed"));
		response.setPayload(new LinkedList<CmdRequestWrapper>(Arrays.asList(wrapper)));
		readResponse = TestCache.roundTrip(response);
		assertEquals(wrapper.toString(), ((LinkedList<?>) readResponse.getPayload()).get(0).toString());

		// These two lists are shared as payload and keys by the result types below.
		ArrayList<String> payload = new ArrayList<String>(Arrays.asList("a", "b"));
		ArrayList<String> keys = new ArrayList<String>(Arrays.asList("k1", "k2"));
		SyncQueryResult<String> sync = new SyncQueryResult<String>(payload);
		sync.setMetaData(new ArrayList<String>(Arrays.asList("m")));
		assertEquals(sync.toString(), TestCache.roundTrip(sync).toString());
		assertEquals(payload, ((NativeSyncResult<?>) TestCache.roundTrip(new NativeSyncResult<String>(payload))).getPayload());
		// Only the outer result's class name is checked by roundTrip, not the anonymous map
		// subclass inside it.
		BKQueryResult<String, String> bulk = new BKQueryResult<String, String>(new HashMap<String, String>() {{ put("k1", "a"); }});
		assertEquals(bulk.toString(), TestCache.roundTrip(bulk).toString());
		PWQueryResult<String, String> pw = new PWQueryResult<String, String>(keys, payload);
		assertEquals(pw.toString(), TestCache.roundTrip(pw).toString());
		// This result is checked with equals on getPayload and getKeyList instead of toString.
		PiecewiseResultImpl<String, String> impl = TestCache.roundTrip(new PiecewiseResultImpl<String, String>(2, payload, keys));
		assertEquals(payload, impl.getPayload());
		assertEquals(keys, impl.getKeyList());

		// Every field set here must appear unchanged in the copy's toString.
		BatchJobModel model = new BatchJobModel();
		model.setJobId("job-1");
		model.setJobStatus("STARTED");
		model.setInputCount(3);
		model.setPutCount(2);
		model.setJobAttributes(new HashMap<String, Object>(java.util.Collections.singletonMap("srcSys", "SYS")));
		model.setAction("START");
		model.setUuid("u");
		assertEquals(model.toString(), TestCache.roundTrip(model).toString());
	}
}
