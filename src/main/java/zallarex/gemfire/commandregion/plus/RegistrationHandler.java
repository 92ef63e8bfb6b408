/*
 * Serves registration requests on a command server. invoke finds that server through the cache
 * loader attached to the region at COMMAND_REGION_PATH, then lists, registers or unregisters
 * request handlers according to the request's operation string. A missing region, a missing or
 * foreign loader, and an unknown operation all come back as Boolean.FALSE rather than as an
 * exception. The static block loads RegistrationRequest up front, so its instantiator is
 * registered before any such request arrives.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.server.CmdServer;
import zallarex.gemfire.commandregion.server.CmdServerCacheLoader;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;
import zallarex.messaging.gemfire.util.GemfireResourceRepo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Class RegistrationHandler
 * 
 * To handle registration requests
 *
 */
public class RegistrationHandler implements CmdRequestHandler {

	private static final long serialVersionUID = 1;
	
	/**
	 * These strings must stay equal to the ones in RegistrationRequest, because invoke compares
	 * the request's operation against this class's copies.
	 */
	public static final String LIST_COMMANDS      = "listcommands";
	public static final String REGISTER_COMMAND   = "registercommand";
	public static final String UNREGISTER_COMMAND = "unregistercommand";
	
	public static final String COMMAND_REGION_PATH = "/root/managerCmd";
	
	private static Logger log = Logger.getLogger(RegistrationHandler.class);

	static {
		// Class.forName with one argument initializes the class, which runs RegistrationRequest's
		// static block and registers its instantiator. A missing class becomes an Error that fails
		// this class's own initialization.
		try {
			// load the class for the class must be loaded to the classpath
			// otherwise, cannot add to instantiator properly.
			Class.forName(RegistrationRequest.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see zallarex.gemfire.commandregion.command.CmdRequestHandler#invoke(zallarex.gemfire.commandregion.command.CmdRequest)
	 */
	public Serializable invoke(CmdRequest cmdRequest) throws Throwable {		
		Region cmdRegion = GemfireResourceRepo.getCache().getRegion(COMMAND_REGION_PATH);
		if (cmdRegion != null) {
			CacheLoader cacheLoader = cmdRegion.getAttributes().getCacheLoader();
			// The server can be reached only through this loader, so a region with no loader or a
			// different loader type falls through to FALSE.
			if (cacheLoader != null && cacheLoader instanceof CmdServerCacheLoader) {
				CmdServerCacheLoader cmdServerCacheLoader = (CmdServerCacheLoader)cacheLoader;
				CmdServer cmdServer = cmdServerCacheLoader.getCmdServer();
				
				// This cast throws ClassCastException if a request of another type is routed here.
				RegistrationRequest request = (RegistrationRequest)cmdRequest;
				if (LIST_COMMANDS.equals(request.getOperation())) {
					Map<String, String> idtable = cmdServer.getHandlers();
					log.debug("list command requests, size=" + idtable.size());
					// Only a HashMap or a TreeMap is returned as the Serializable result; any
					// other Map implementation yields FALSE.
					if (idtable instanceof HashMap) {
						return (HashMap)idtable;
					} else if (idtable instanceof TreeMap) {
						return (TreeMap)idtable;
					} else {
						return Boolean.FALSE;
					}
				} else if (REGISTER_COMMAND.equals(request.getOperation())) {
					// Passing false loads the class without initializing it. asSubclass throws
					// ClassCastException if the class does not implement CmdRequestHandler, and
					// newInstance needs an accessible no-argument constructor.
					String classname = request.getHandlerClass();
					// TODO: do we need to use thread context class loader here?
					Class<? extends CmdRequestHandler> requestHandlerClazz =
						Class.forName(classname, false, RegistrationHandler.class.getClassLoader())
							.asSubclass(CmdRequestHandler.class);
					CmdRequestHandler handler = requestHandlerClazz.newInstance();
					cmdServer.registerHandler(handler);
					log.debug("register request, type=" + request.getRequestType() + ", handler class=" + classname);
					return Boolean.TRUE;
				} else if (UNREGISTER_COMMAND.equals(request.getOperation())) {
					boolean succ = cmdServer.unregisterHandler(request.getCommandType());
					log.debug("unregister request, type=" + request.getCommandType() + ", success=" + succ);
					return succ;					
				} else {
					return Boolean.FALSE;
				}
			}
		} 
		return Boolean.FALSE;
	}

	/* (non-Javadoc)
	 * @see zallarex.gemfire.commandregion.command.CmdRequestHandler#getType()
	 */
	public String getType() {
		return RegistrationRequest.REQUEST_TYPE;
	}

	/* (non-Javadoc)
	 * @see zallarex.gemfire.commandregion.command.CmdRequestHandler#setCmdServer(zallarex.gemfire.commandregion.server.CmdServer)
	 */
	public void setCmdServer(CmdServer server) {
		// do nothing		
	}

}
