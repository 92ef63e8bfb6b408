/*
 * Exposes the command server over JMX. Attribute getters and setters read and write static flags
 * in CMDConstants, so a change applies to the whole JVM, while the operations delegate to
 * CmdServer. listRecentRequests sends a CmdAdminRequest through the server's invoker and formats
 * the returned wrappers. Handler registration loads a class by name and passes a new instance of
 * it to the server.
 */
package zallarex.gemfire.commandregion.plus;

import zallarex.gemfire.agent.helper.ObjectNameFactory;
import zallarex.gemfire.commandregion.CMDConstants;
import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.command.CmdRequestWrapper;
import zallarex.gemfire.commandregion.command.CmdResponse;
import zallarex.gemfire.commandregion.server.CmdServer;
import zallarex.gemfire.commandregion.server.handler.CmdRequestHandler;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CmdAdminAgent implements CmdAdminAgentMBean, ObjectNameFactory.ObjectNameResolver {

    private static final Logger LOGGER = Logger.getLogger(CmdAdminAgent.class);

    private CmdServer cmdServer;

    public CmdAdminAgent(CmdServer server) {
        cmdServer = server;
    }

    @Override
    public String getName() {
    	return cmdServer.getCmdRegion().getFullPath();    	
    }

    @Override
	public void setStatisticEnable(boolean is) {
		CMDConstants.COMMAND_STATISTIC_ENABLED = is;
	}

	@Override
	public boolean getStatisticEnable() {
		return CMDConstants.COMMAND_STATISTIC_ENABLED;
	}

    @Override
	public void setPerformanceIndicatorEnable(boolean is) {
		CMDConstants.COMMAND_PERFORMANCE_INDICATOR_ENABLED = is;
		
	}

	@Override
	public boolean getPerformanceIndicatorEnable() {
		return CMDConstants.COMMAND_PERFORMANCE_INDICATOR_ENABLED;
	}
	
    @Override
	public void setStatisticMaxNum(int num) {
		CMDConstants.COMMAND_STATISTIC_MAX_NUMBER = num;
	}

	@Override
	public int getStatisticMaxNum() {
		return CMDConstants.COMMAND_STATISTIC_MAX_NUMBER;
	}

    /**
     * Builds an admin request for the given command code and runs it with forceInvoke. An error
     * carried in the response is rethrown to the JMX caller instead of being returned.
     */
    private CmdResponse invokeCmdAdminHandler(int commandType) throws Throwable {
    	LOGGER.info("Remote Invoke: CmdAdminHandler.");
    	CmdRequest request = new CmdAdminRequest(commandType);    	
    	CmdResponse response = cmdServer.getInvoker().forceInvoke(request);    	

        // throw any error anyway
        if (response.getError() != null) {
        	throw response.getError();
        }
        return response;
    }
    
    @Override
	public List<String> listRecentRequests() throws Throwable {
    	CmdResponse response=invokeCmdAdminHandler(CmdAdminRequest.CMD_LIST_RECENT_REQUESTS);

		// Expects the handler to answer CMD_LIST_RECENT_REQUESTS with a LinkedList of
		// CmdRequestWrapper. Each entry is rendered through its toString log block.
		@SuppressWarnings("unchecked")
		LinkedList<CmdRequestWrapper> wrapperList = (LinkedList<CmdRequestWrapper>)response.getPayload();
		
		List<String> status=new ArrayList<String>();
		for(CmdRequestWrapper wp: wrapperList) {
			status.add(wp.toString());
		}

    	return status;
	}  
    
	@Override
	public Map<String, String> listRegisteredHandler() {
		return cmdServer.getHandlers();
	}

    @Override
	public boolean registerHandler(String handlerClass) 
			throws Exception {
		// The named class needs a public no-arg constructor and must implement CmdRequestHandler;
		// otherwise newInstance or the cast throws and nothing is registered. The method returns
		// true only when registration was reached.
		Class<?> clazz = Class.forName(handlerClass);
		CmdRequestHandler handler=(CmdRequestHandler)clazz.newInstance();
		
		cmdServer.registerHandler(handler);
		
		return true;
	}

	@Override
	public boolean unregisterHandler(String type) {
		return cmdServer.unregisterHandler(type);
	}
}
