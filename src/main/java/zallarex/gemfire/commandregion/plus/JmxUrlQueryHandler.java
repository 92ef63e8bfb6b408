/*
 * Answers a JMX URL query with the string form of the platform JMX server's service URL, or with
 * null when the factory returns no server.
 */
package zallarex.gemfire.commandregion.plus;

import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.server.CmdServer;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;
import zallarex.mgmt.jmx.server.JMXServer;
import zallarex.mgmt.jmx.server.JMXServerFactory;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class JmxUrlQueryHandler implements CmdRequestHandler {
	private static Logger log = Logger.getLogger(JmxUrlQueryHandler.class);
	private static final long serialVersionUID = 1L;
	static {
		// Class.forName initialises JmxUrlQueryRequest, which runs its static block and registers
		// its deserialization factory before any such request arrives. Failure aborts class
		// loading with an Error.
		try {
			Class.forName(JmxUrlQueryRequest.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	public JmxUrlQueryHandler() {
	}

	@Override
	public String getType() {
		return JmxUrlQueryRequest.REQUEST_TYPE;
	}

	@Override
	public Serializable invoke(CmdRequest arequest) throws Throwable {
		JMXServer inst = JMXServerFactory.getPlatformJMXServer();
		String url = null;
		if(inst!=null)
			url = inst.getServiceURL().toString();
								
		// The guard keeps the cache-name lookup and the string building out of the call path when
		// debug logging is off.
		if(log.isDebugEnabled())
			log.debug(GemfireResourceRepo.getCache().getName()+"'s jmx url is "+url);
		return url;
	}

	@Override
	public void setCmdServer(CmdServer server) {
	}
}
