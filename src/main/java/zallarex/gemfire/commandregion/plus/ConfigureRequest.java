/*
 * Carries a configuration command as a GemFire DataSerializable message. It holds an operation
 * string, normally one of the four log-level constants below, plus the GemFire log level, the
 * log4j level and the log4j logger name the command applies to. The static block registers a
 * factory for the class, and the constructor tags every instance with the request type. toData and
 * fromData then move the four strings after the superclass state in one fixed order.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ConfigureRequest extends CmdRequest {
	private static final long serialVersionUID = 1L;
	static {
		// Registers a factory under id 4603 so GemFire's DataSerializer can create an empty
		// instance and then call fromData on it. Any member reading this class needs the same id
		// registered for it, and the false argument keeps the registration local rather than
		// distributing it.
		Instantiator.register(new Instantiator(ConfigureRequest.class, 4603) {
			public DataSerializable newInstance() {
				return new ConfigureRequest();
			}
		}, false);
	}
	public final static String REQUEST_TYPE="CONFIGURE_TYPE";
	//gemfire log level 操作类型
	public final static String GEMFIRE_LOGLEVEL_SET="gemfire_loglevel_set";
	public final static String GEMFIRE_LOGLEVEL_GET="gemfire_loglevel_get";
	//log4j log level 操作类型
	public final static String LOG4J_LOGLEVEL_SET="log4j_loglevel_set";
	public final static String LOG4J_LOGLEVEL_GET="log4j_loglevel_get";
	private String operation;

	private String gemfireLogLevel;
	private String log4jLogLevel;
	private String log4jLogName;

	/**
	 * Every instance starts tagged with REQUEST_TYPE and with the non-native-client flag cleared,
	 * including the empty one the registered factory builds before fromData runs.
	 */
	public ConfigureRequest() {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
	}

	public String getGemfireLogLevel() {
		return gemfireLogLevel;
	}

	public void setGemfireLogLevel(String gemfireLogLevel) {
		this.gemfireLogLevel = gemfireLogLevel;
	}

	public String getLog4jLogName() {
		return log4jLogName;
	}

	public void setLog4jLogName(String log4jLogName) {
		this.log4jLogName = log4jLogName;
	}

	public String getLog4jLogLevel() {
		return log4jLogLevel;
	}

	public void setLog4jLogLevel(String log4jLogLevel) {
		this.log4jLogLevel = log4jLogLevel;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	/**
	 * Reads the four strings in exactly the order toData writes them, after the superclass fields.
	 * Adding a field means changing both methods together, or every later field is read from the
	 * wrong bytes.
	 */
	public void fromData(DataInput input) throws IOException,
			ClassNotFoundException {
		super.fromData(input);
		operation = DataSerializer.readString(input);
		gemfireLogLevel = DataSerializer.readString(input);
		log4jLogLevel = DataSerializer.readString(input);
		log4jLogName = DataSerializer.readString(input);
	}

	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(operation, output);
		DataSerializer.writeString(gemfireLogLevel, output);
		DataSerializer.writeString(log4jLogLevel, output);
		DataSerializer.writeString(log4jLogName, output);

	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nConfigureRequest");
		buffer.append("operation: " + operation + "\n");
		buffer.append("gemfireLogLevel: " + gemfireLogLevel + "\n");
		buffer.append("log4jLogLevel: " + log4jLogLevel + "\n");
		buffer.append("log4jLogName: " + log4jLogName + "\n");
		return buffer.toString();
	}
}
