/*
 * Exercises the command region in-process through /root/managerCmd, a local subregion with an
 * empty data policy and CmdServerCacheLoader as its loader. Every get misses and hands its
 * callback argument, a CmdRequest, to the loader, which returns a CmdResponse. Helpers send a
 * request under a random key and either return the payload or rethrow the error. The tests cover
 * OQL execution, region entry operations, handler registration and the admin MBean, which is
 * reached over the JMX URL returned by a request. Static CMDConstants settings changed through the
 * MBean are restored in a finally block.
 */
package zallarex.gemfire.commandregion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gemstone.gemfire.cache.AttributesFactory;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;

import zallarex.TestCache;
import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.command.CmdResponse;
import zallarex.gemfire.commandregion.command.NativeCmdResponse;
import zallarex.gemfire.commandregion.plus.CmdAdminRequest;
import zallarex.gemfire.commandregion.plus.JmxUrlQueryHandler;
import zallarex.gemfire.commandregion.plus.JmxUrlQueryRequest;
import zallarex.gemfire.commandregion.plus.OqlExecuterRequest;
import zallarex.gemfire.commandregion.plus.OqlExecuterResultForm;
import zallarex.gemfire.commandregion.plus.RegionEntryRequest;
import zallarex.gemfire.commandregion.plus.RegistrationRequest;
import zallarex.gemfire.commandregion.server.CmdServerCacheLoader;
import zallarex.gemfire.commandregion.server.handler.CmdAdminHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command region as a client reaches it: get(key, request) on /root/managerCmd.
 */
public class CommandServerTest {

	/**
	 * Shared by all tests in the class; set once in createCommandRegion.
	 */
	private static Region cmdRegion;

	/**
	 * Set by fillData to the cmdData region, so tests can check the changes that requests make.
	 */
	private static Region data;

	@BeforeClass
	public static void createCommandRegion() {
		Region root = TestCache.region("root", null);
		// Reuses the subregion if another test class already created it in the same cache, because
		// creating it a second time would fail.
		cmdRegion = root.getSubregion("managerCmd");
		if (cmdRegion == null) {
			AttributesFactory factory = new AttributesFactory();
			factory.setScope(Scope.LOCAL);
			// With DataPolicy.EMPTY no response is kept, so every get reaches the loader instead
			// of returning an earlier result.
			factory.setDataPolicy(DataPolicy.EMPTY);
			factory.setCacheLoader(new CmdServerCacheLoader());
			cmdRegion = root.createSubregion("managerCmd", factory.create());
		}
	}

	private static CmdResponse send(CmdRequest request) {
		// A fresh random key for each call keeps two requests from ever sharing a key.
		return (CmdResponse) cmdRegion.get(UUID.randomUUID().toString(), request);
	}

	/**
	 * Turns a server-side failure into a thrown exception, so a test fails with the handler's own
	 * error instead of a null payload.
	 */
	private static Object payload(CmdRequest request) throws Throwable {
		CmdResponse response = send(request);
		if (response.getError() != null) {
			throw response.getError();
		}
		return response.getPayload();
	}

	/**
	 * Puts two string entries into cmdData; a test calls it again after clearing to get the same
	 * two entries back.
	 */
	private static void fillData() {
		data = TestCache.region("cmdData", null);
		data.put("a", "alpha");
		data.put("b", "beta");
	}

	@Test
	public void oqlExecuterGivesSizeDetailOrResults() throws Throwable {
		fillData();
		// The true flag asks for detail lines numbered from 1, each row with the given method
		// applied; only "alpha" matches 'al%', which gives one row, "1: ALPHA\r\n".
		OqlExecuterResultForm form = (OqlExecuterResultForm) payload(new OqlExecuterRequest("select * from /cmdData where toString() like 'al%'", true, "toUpperCase()"));
		assertEquals(1, form.getResultSize());
		assertTrue(form.getUseTime() >= 0);
		assertEquals("1: ALPHA\r\n", form.getDetail());
		// With no method given, each null row prints as "null", one numbered line for each of the
		// two entries.
		form = (OqlExecuterResultForm) payload(new OqlExecuterRequest("select null from /cmdData", true, null));
		assertEquals("1: null\r\n2: null\r\n", form.getDetail());

		// With the flag false, only the size and time are filled in and the detail stays null.
		form = (OqlExecuterResultForm) payload(new OqlExecuterRequest("select * from /cmdData", false, null));
		assertEquals(2, form.getResultSize());
		assertNull(form.getDetail());

		// The fourth argument, true, makes the payload the raw row list instead of a result form.
		List<?> rows = (List<?>) payload(new OqlExecuterRequest("select * from /cmdData", false, null, true));
		assertEquals(new HashSet<Object>(Arrays.asList("alpha", "beta")), new HashSet<Object>(rows));
	}

	@Test
	public void regionEntriesAreListedAddedReadDeletedClearedAndCounted() throws Throwable {
		fillData();
		// Key "7" typed "int" and value "2.5" typed "double" are stored as Integer 7 mapped to
		// Double 2.5, which data.get(7) confirms.
		assertEquals(Boolean.TRUE, payload(new RegionEntryRequest(RegionEntryRequest.ADD_ENTRY, "/cmdData", "7", "int", "2.5", "double")));
		assertEquals(2.5, data.get(7));
		// Read with key type "integer", the entry is found and its value comes back as the string
		// "2.5"; with key type "string", the String "7" is not the stored key, and the result is
		// the empty string.
		assertEquals("2.5", payload(new RegionEntryRequest(RegionEntryRequest.GET_ENTRY, "/cmdData", "7", "integer", null, null)));
		assertEquals("", payload(new RegionEntryRequest(RegionEntryRequest.GET_ENTRY, "/cmdData", "7", "string", null, null)));
		// Listing returns keys and values as strings, so the Integer key 7 appears as "7".
		Map<?, ?> entries = (Map<?, ?>) payload(new RegionEntryRequest(RegionEntryRequest.LIST_ENTRIES, "/cmdData", null, null, null, null));
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("a", "alpha");
		expected.put("b", "beta");
		expected.put("7", "2.5");
		assertEquals(expected, entries);
		assertEquals(3, payload(new RegionEntryRequest(RegionEntryRequest.ENTRY_SIZE, "/cmdData", null, null, null, null)));
		// After an invalidate, the key is still listed but its value is null.
		data.invalidate(7);
		expected.put("7", null);
		assertEquals(expected, payload(new RegionEntryRequest(RegionEntryRequest.LIST_ENTRIES, "/cmdData", null, null, null, null)));
		// The first delete of "a" returns true; the second returns false because the entry is
		// already gone.
		assertEquals(Boolean.TRUE, payload(new RegionEntryRequest(RegionEntryRequest.DEL_ENTRY, "/cmdData", "a", null, null, null)));
		assertEquals(Boolean.FALSE, payload(new RegionEntryRequest(RegionEntryRequest.DEL_ENTRY, "/cmdData", "a", null, null, null)));
		assertEquals(Boolean.TRUE, payload(new RegionEntryRequest(RegionEntryRequest.CLEAR_REGION, "/cmdData", null, null, null, null)));
		assertEquals(0, data.size());

		fillData();
		Region other = TestCache.region("cmdOther", null);
		other.put("x", "y");
		// CLEAR_ALL_REGION takes no path and empties both cmdData and cmdOther.
		assertEquals(Boolean.TRUE, payload(new RegionEntryRequest(RegionEntryRequest.CLEAR_ALL_REGION, null, null, null, null, null)));
		assertEquals(0, data.size() + other.size());

		// A missing region does not throw; it comes back as a NativeCmdResponse whose error names
		// the path.
		CmdResponse missing = send(new RegionEntryRequest(RegionEntryRequest.ENTRY_SIZE, "/noSuchRegion", null, null, null, null));
		assertTrue(missing instanceof NativeCmdResponse);
		assertEquals("cannot get region for /noSuchRegion", missing.getError().getMessage());
	}

	@Test
	public void handlersAreListedRegisteredAndUnregistered() throws Throwable {
		// LIST_COMMANDS maps each request type to its handler class name; five handlers are
		// registered at this point.
		Map<?, ?> handlers = (Map<?, ?>) payload(new RegistrationRequest(RegistrationRequest.LIST_COMMANDS, null, null));
		assertEquals(JmxUrlQueryHandler.class.getName(), handlers.get(JmxUrlQueryRequest.REQUEST_TYPE));
		assertEquals(5, handlers.size());

		// The first unregister returns true and the second returns false; after that, a request of
		// that type gets a "No handler registered" error instead of a payload.
		assertEquals(true, payload(new RegistrationRequest(RegistrationRequest.UNREGISTER_COMMAND, JmxUrlQueryRequest.REQUEST_TYPE, null)));
		assertEquals(false, payload(new RegistrationRequest(RegistrationRequest.UNREGISTER_COMMAND, JmxUrlQueryRequest.REQUEST_TYPE, null)));
		assertEquals("No handler registered for request type JMX_URL_QUERY_TYPE", send(new JmxUrlQueryRequest()).getError().getMessage());

		// Registration is given only the handler class name, with a null type, yet JMX URL queries
		// work again afterwards.
		assertEquals(true, payload(new RegistrationRequest(RegistrationRequest.REGISTER_COMMAND, null, JmxUrlQueryHandler.class.getName())));
		assertTrue(((String) payload(new JmxUrlQueryRequest())).startsWith("service:jmx:rmi:"));
	}

	@Test
	public void adminMBeanChangesSettingsAndListsRequestsAndHandlers() throws Throwable {
		// These two requests come first so that they are the two most recent entries when
		// StatisticMaxNum drops to 2.
		String url = (String) payload(new JmxUrlQueryRequest());
		payload(new RegistrationRequest(RegistrationRequest.LIST_COMMANDS, null, null));
		JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(url));
		try {
			MBeanServerConnection server = connector.getMBeanServerConnection();
			// The MBean lives in domain GFI_Gemfire_CMDRegion, with the quoted region path as its
			// name key.
			ObjectName name = new ObjectName("GFI_Gemfire_CMDRegion", "name", ObjectName.quote("/root/managerCmd"));

			server.setAttribute(name, new Attribute("StatisticMaxNum", 2));
			server.setAttribute(name, new Attribute("PerformanceIndicatorEnable", true));
			assertEquals(2, server.getAttribute(name, "StatisticMaxNum"));
			assertEquals(true, server.getAttribute(name, "PerformanceIndicatorEnable"));
			assertEquals(true, server.getAttribute(name, "StatisticEnable"));
			// With the limit at 2, only the JMX URL query and then the registration request are
			// listed; the listing call itself is not yet among them.
			List<?> recent = (List<?>) server.invoke(name, "listRecentRequests", null, null);
			assertEquals(2, recent.size());
			assertTrue(recent.get(0).toString().contains("JmxUrlQueryRequest"));
			assertTrue(recent.get(1).toString().contains("\nRegistrationRequest"));

			// With statistics off, the request on the next line is not recorded, so the list
			// becomes the registration request followed by the earlier listing call, recorded as a
			// CmdAdminRequest.
			server.setAttribute(name, new Attribute("StatisticEnable", false));
			payload(new JmxUrlQueryRequest());
			recent = (List<?>) server.invoke(name, "listRecentRequests", null, null);
			assertTrue(recent.get(0).toString().contains("\nRegistrationRequest"));
			assertTrue(recent.get(1).toString().contains("\nCmdAdminRequest"));

			// Operations that take one String argument need this signature array for invoke.
			String[] stringType = {String.class.getName()};
			assertEquals(true, server.invoke(name, "unregisterHandler", new Object[] {JmxUrlQueryRequest.REQUEST_TYPE}, stringType));
			assertFalse(((Map<?, ?>) server.invoke(name, "listRegisteredHandler", null, null)).containsKey(JmxUrlQueryRequest.REQUEST_TYPE));
			assertEquals(true, server.invoke(name, "registerHandler", new Object[] {JmxUrlQueryHandler.class.getName()}, stringType));
			assertTrue(((Map<?, ?>) server.invoke(name, "listRegisteredHandler", null, null)).containsKey(JmxUrlQueryRequest.REQUEST_TYPE));

			// listRecentRequests goes through the CmdAdminRequest handler, so once that handler is
			// removed the call fails, and the handler's error reaches the caller as the cause of
			// an MBeanException.
			assertEquals(true, server.invoke(name, "unregisterHandler", new Object[] {CmdAdminRequest.REQUEST_TYPE}, stringType));
			try {
				server.invoke(name, "listRecentRequests", null, null);
				fail("the handler's error should reach the JMX caller");
			} catch (MBeanException e) {
				assertEquals("No handler registered for request type CMD_ADMIN_REQUEST", e.getCause().getMessage());
			} finally {
				// Registers the admin handler again whether or not the assertion passed, so later
				// tests can still use admin requests.
				server.invoke(name, "registerHandler", new Object[] {CmdAdminHandler.class.getName()}, stringType);
			}
		} finally {
			// Restores the static flags the MBean changed: statistics on, performance indicator
			// off and a limit of 100, for any later test in this JVM.
			CMDConstants.COMMAND_STATISTIC_ENABLED = true;
			CMDConstants.COMMAND_PERFORMANCE_INDICATOR_ENABLED = false;
			CMDConstants.COMMAND_STATISTIC_MAX_NUMBER = 100;
			connector.close();
		}
	}
}
