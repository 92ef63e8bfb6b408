package zallarex.gemfire.commandregion.server.handler;

import zallarex.gemfire.commandregion.command.CmdRequest;
import zallarex.gemfire.commandregion.server.CmdServer;

import java.io.Serializable;

/**
 * Serves the requests whose request type equals getType(); the command server calls invoke and
 * sends its result back as the response payload.
 */
public interface CmdRequestHandler extends Serializable {

	String getType();

	/**
	 * Whatever this throws reaches the client as the response's error.
	 */
	Serializable invoke(CmdRequest request) throws Throwable;

	void setCmdServer(CmdServer server);
}
