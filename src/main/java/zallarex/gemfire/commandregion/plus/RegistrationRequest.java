/*
 * Carries a command-registration request (an operation, a command type and a handler class name)
 * as a GemFire DataSerializable. Constructors tag it with REQUEST_TYPE, which
 * RegistrationHandler.getType also returns. The static block registers an instantiator under id
 * 4611 so peers can rebuild it. Serialization writes the three strings after the parent's fields
 * and reads them back in the same order.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Class RegistrationRequest
 * 
 * To dynamically register commands and their corresponding handler classes to
 * the server side of a cluster.
 *
 */
public class RegistrationRequest extends CmdRequest {

	private static final long serialVersionUID = 1;

	public static final String REQUEST_TYPE = "COMMAND_REGION_TYPE";

	/**
	 * RegistrationHandler compares operation against its own copies of these strings, so both sets
	 * must stay identical.
	 */
	public static final String LIST_COMMANDS = "listcommands";
	public static final String REGISTER_COMMAND = "registercommand";
	public static final String UNREGISTER_COMMAND = "unregistercommand";

	private String operation; // list, register, unregister
	/**
	 * The unregister operation uses this to pick the handler to remove; registration ignores it
	 * and passes only the handler instance.
	 */
	private String commandType; // command type
	/**
	 * This is the fully qualified class name that RegistrationHandler loads on register. It must
	 * name a CmdRequestHandler that has a no-argument constructor.
	 */
	private String handlerClass; // handler class name

	// registers the instantiator when this class is loaded.
	static {
		Instantiator.register(new Instantiator(RegistrationRequest.class,
				4611) {
			public DataSerializable newInstance() {
				return new RegistrationRequest();
			}
		}, false);
	}

	/**
	 * The instantiator uses this constructor; the fields stay null until fromData runs.
	 */
	public RegistrationRequest() {
		super();
		super.setRequestType(RegistrationRequest.REQUEST_TYPE);
		super.setNonNativeClient(false);
	}

	public RegistrationRequest(String operation, String commandType,
			String handlerClass) {
		super();
		super.setRequestType(RegistrationRequest.REQUEST_TYPE);
		super.setNonNativeClient(false);
		this.operation = operation;
		this.commandType = commandType;
		this.handlerClass = handlerClass;
	}

	public String getHandlerClass() {
		return handlerClass;
	}

	public void setHandlerClass(String handlerClass) {
		this.handlerClass = handlerClass;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gemstone.gemfire.DataSerializable#fromData(java.io.DataInput)
	 */
	public void fromData(DataInput in) throws IOException,
			ClassNotFoundException {
		// The order must match toData exactly: parent fields, then operation, commandType and
		// handlerClass.
		super.fromData(in);
		this.operation = DataSerializer.readString(in);
		this.commandType = DataSerializer.readString(in);
		this.handlerClass = DataSerializer.readString(in);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.gemstone.gemfire.DataSerializable#toData(java.io.DataOutput)
	 */
	public void toData(DataOutput out) throws IOException {
		super.toData(out);
		DataSerializer.writeString(this.operation, out);
		DataSerializer.writeString(this.commandType, out);
		DataSerializer.writeString(this.handlerClass, out);
	}

	// print out the request, one field per line.

	public String toString() {
		StringBuffer buff = new StringBuffer("\nRegistrationRequest");
		buff.append("operation: " + this.operation + "\n");
		buff.append("command type: " + this.commandType + "\n");
		buff.append("handler class: " + this.handlerClass + "\n");
		return buff.toString();
	}

}
