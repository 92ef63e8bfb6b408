/*
 * Dispatches command requests to handlers looked up by request type, times each call in a
 * CmdRequestWrapper, and keeps a bounded list of the latest wrappers. The constructor registers
 * the built-in handlers; setCmdRegion then binds the region and registers the admin MBean.
 * Invoker.forceInvoke is the entry path: it picks the response class, runs the handler, records
 * the outcome and hands errors back inside the response instead of throwing them. handlers is a
 * concurrent map; recentRequests is guarded by locking on itself.
 */
package zallarex.gemfire.commandregion.server;

import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.agent.helper.ObjectNameFactory;
import zallarex.gemfire.commandregion.CMDConstants;
import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.command.CmdRequestWrapper;
import zallarex.gemfire.commandregion.command.CmdResponse;
import zallarex.gemfire.commandregion.command.NativeCmdResponse;
import zallarex.gemfire.commandregion.plus.CmdAdminAgent;
import zallarex.gemfire.commandregion.plus.JmxUrlQueryHandler;
import zallarex.gemfire.commandregion.plus.OqlExecuterHandler;
import zallarex.gemfire.commandregion.plus.RegionEntryHandler;
import zallarex.gemfire.commandregion.plus.RegistrationHandler;
import zallarex.gemfire.commandregion.server.handler.CmdAdminHandler;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;
import zallarex.mgmt.jmx.server.JMXServerFactory;

import java.lang.management.ManagementFactory;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Runs the requests that reach the command region through the handler registered for their
 * request type, keeps the latest requests, and exposes itself through CmdAdminAgent.
 */
public class CmdServer {

	private static final Logger LOGGER = Logger.getLogger(CmdServer.class);

	private final Map<String, CmdRequestHandler> handlers = new ConcurrentHashMap<String, CmdRequestHandler>();

	/**
	 * Oldest first; every access holds its lock, since LinkedList is not thread-safe.
	 */
	private final LinkedList<CmdRequestWrapper> recentRequests = new LinkedList<CmdRequestWrapper>();

	private final Invoker invoker = new Invoker();

	private Region cmdRegion;

	/**
	 * Registers the handlers at once, which also registers their requests' Instantiators.
	 */
	public CmdServer() {
		registerHandler(new OqlExecuterHandler());
		registerHandler(new RegionEntryHandler());
		registerHandler(new RegistrationHandler());
		registerHandler(new JmxUrlQueryHandler());
		registerHandler(new CmdAdminHandler());
	}

	/**
	 * Binds the server to its region and registers its admin MBean on the platform MBean server.
	 */
	public void setCmdRegion(Region cmdRegion) {
		this.cmdRegion = cmdRegion;
		CmdAdminAgent agent = new CmdAdminAgent(this);
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(agent, ObjectNameFactory.createObjectName(agent));
		} catch (Exception e) {
			// A failed MBean registration is only logged, so the region binding above still holds.
			LOGGER.warn("cannot register the admin MBean of " + cmdRegion.getFullPath(), e);
		}
		JMXServerFactory.getPlatformJMXServer();
	}

	public Region getCmdRegion() {
		return cmdRegion;
	}

	public void registerHandler(CmdRequestHandler handler) {
		handler.setCmdServer(this);
		// A handler whose type is already registered replaces the earlier one.
		handlers.put(handler.getType(), handler);
	}

	public boolean unregisterHandler(String type) {
		// False for null or an unknown type; null is checked first because
		// ConcurrentHashMap.remove rejects a null key.
		return type != null && handlers.remove(type) != null;
	}

	/**
	 * Request type to handler class name, sorted by type.
	 */
	public TreeMap<String, String> getHandlers() {
		TreeMap<String, String> ret = new TreeMap<String, String>();
		for (Map.Entry<String, CmdRequestHandler> entry : handlers.entrySet()) {
			ret.put(entry.getKey(), entry.getValue().getClass().getName());
		}
		return ret;
	}

	/**
	 * The latest requests, oldest first, at most COMMAND_STATISTIC_MAX_NUMBER of them.
	 */
	public LinkedList<CmdRequestWrapper> getRecentRequests() {
		synchronized (recentRequests) {
			trimRecentRequests();
			return new LinkedList<CmdRequestWrapper>(recentRequests);
		}
	}

	private void trimRecentRequests() {
		// Drops entries from the head until the size is at most the limit: with the limit at 100
		// and 103 entries, the three oldest go. The limit is read on each call, so lowering it
		// takes effect on the next add or read.
		while (recentRequests.size() > CMDConstants.COMMAND_STATISTIC_MAX_NUMBER) {
			recentRequests.removeFirst();
		}
	}

	public Invoker getInvoker() {
		return invoker;
	}

	public class Invoker {

		/**
		 * Runs the request through its handler; the handler's error comes back in the response.
		 */
		public CmdResponse forceInvoke(CmdRequest request) {
			// Clients flagged as non-native get a plain CmdResponse; all others get a
			// NativeCmdResponse.
			CmdResponse response = request.isNonNativeClient() ? new CmdResponse() : new NativeCmdResponse();
			CmdRequestWrapper wrapper = new CmdRequestWrapper(request);
			wrapper.setStartTime(System.currentTimeMillis());
			try {
				CmdRequestHandler handler = handlers.get(request.getRequestType());
				if (handler == null) {
					// An unknown type is handled like a handler failure: it is caught below and
					// returned in the response.
					throw new IllegalArgumentException("No handler registered for request type " + request.getRequestType());
				}
				response.setPayload(handler.invoke(request));
				wrapper.setSuccessfullyExecuted(true);
			} catch (Throwable th) {
				LOGGER.error("command request failed: " + request, th);
				response.setError(th);
				wrapper.setError(th);
			}
			// The end time is taken after success or failure alike, so failed requests are timed
			// too.
			wrapper.setEndTime(System.currentTimeMillis());
			if (CMDConstants.COMMAND_PERFORMANCE_INDICATOR_ENABLED) {
				LOGGER.info(request.getRequestType() + " took " + wrapper.getExecutionTime() + "ms");
			}
			if (CMDConstants.COMMAND_STATISTIC_ENABLED) {
				// Add and trim run under one lock, so readers never see more entries than the
				// limit.
				synchronized (recentRequests) {
					recentRequests.add(wrapper);
					trimRecentRequests();
				}
			}
			return response;
		}
	}
}
