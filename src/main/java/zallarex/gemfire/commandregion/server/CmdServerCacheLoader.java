package zallarex.gemfire.commandregion.server;

import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.CacheLoaderException;
import com.gemstone.gemfire.cache.Declarable;
import com.gemstone.gemfire.cache.LoaderHelper;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.util.Properties;

/**
 * Loader of the command region: every get(key, request) runs the request through the command
 * server and answers with its response.
 */
public class CmdServerCacheLoader implements CacheLoader, Declarable {

	private final CmdServer cmdServer = new CmdServer();

	public void init(Properties props) {
	}

	public Object load(LoaderHelper helper) throws CacheLoaderException {
		// The first load binds the region. The lock keeps concurrent first loads from binding it
		// and registering the MBean twice.
		synchronized (cmdServer) {
			if (cmdServer.getCmdRegion() == null) {
				cmdServer.setCmdRegion(helper.getRegion());
			}
		}
		// The argument must be a CmdRequest, else a ClassCastException; the response becomes the
		// loaded value.
		return cmdServer.getInvoker().forceInvoke((CmdRequest) helper.getArgument());
	}

	public CmdServer getCmdServer() {
		return cmdServer;
	}

	public void close() {
	}
}
