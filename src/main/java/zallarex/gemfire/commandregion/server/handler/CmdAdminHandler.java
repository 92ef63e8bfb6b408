/*
 * Handles admin requests for the bound command server: the list-recent-requests command returns
 * the server's recent requests, and any other command returns Boolean.FALSE.
 */
package zallarex.gemfire.commandregion.server.handler;

import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.plus.CmdAdminRequest;
import zallarex.gemfire.commandregion.server.CmdServer;

import java.io.Serializable;

/**
 * Answers CmdAdminRequest; CMD_LIST_RECENT_REQUESTS gives the server's latest requests.
 */
public class CmdAdminHandler implements CmdRequestHandler {

	private static final long serialVersionUID = 1L;

	static {
		try {
			// Forces CmdAdminRequest's static initializer to run when this handler loads; a
			// missing class becomes an Error.
			Class.forName(CmdAdminRequest.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	private CmdServer cmdServer;

	public String getType() {
		return CmdAdminRequest.REQUEST_TYPE;
	}

	public Serializable invoke(CmdRequest request) throws Throwable {
		// cmdServer must already be set through setCmdServer, which registerHandler does.
		if (((CmdAdminRequest) request).getCommand() == CmdAdminRequest.CMD_LIST_RECENT_REQUESTS) {
			return cmdServer.getRecentRequests();
		}
		return Boolean.FALSE;
	}

	public void setCmdServer(CmdServer server) {
		this.cmdServer = server;
	}
}
