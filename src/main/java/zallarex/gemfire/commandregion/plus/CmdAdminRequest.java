/*
 * Carries one integer admin command code as a CmdRequest of type CMD_ADMIN_REQUEST, registered
 * with GemFire as id 4601. The code is written after the inherited fields and read back in the
 * same order.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CmdAdminRequest extends CmdRequest{
	private static final long serialVersionUID = 1L;

	static {
        Instantiator.register(
                new Instantiator(CmdAdminRequest.class, 4601) {
                    public DataSerializable newInstance() {
                            return new CmdAdminRequest();
                    }
                }, false);
    }
	
    /**
     * These are the command codes sent in the command field; CmdAdminAgent sends
     * CMD_LIST_RECENT_REQUESTS.
     */
    public static final int CMD_SHUTDOWN = 0;   
    public static final int CMD_RESTART = 1; 
    public static final int CMD_LIST_RECENT_REQUESTS = 2; 
    public static final String REQUEST_TYPE = "CMD_ADMIN_REQUEST";    
    
	private int command;

	public CmdAdminRequest(int command) {
		this();
		this.command = command;
	}
	
	public CmdAdminRequest() {
        setRequestType(REQUEST_TYPE); 
		setNonNativeClient(false);
	}
	
    public void fromData(DataInput input) throws IOException, ClassNotFoundException {
        super.fromData(input);
        command = DataSerializer.readInteger(input);
    }
    
    public void toData(DataOutput output) throws IOException {
        super.toData(output);
        DataSerializer.writeInteger(command, output);
    }

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nCmdAdminRequest");
		buffer.append(super.toString());
		buffer.append("\nCommandType: "+ this.command);
		return buffer.toString();
	}

	/**
	 * Builds a fresh request from the command code alone. The result holds only what the
	 * constructors set: the request type, the native-client flag and the code.
	 */
	public Object clone() {
		return new CmdAdminRequest(this.getCommand());
	}
}
