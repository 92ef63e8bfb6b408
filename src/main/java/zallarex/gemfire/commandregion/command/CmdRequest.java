package zallarex.gemfire.commandregion.command;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base of every request sent to the command region; the request type selects the handler on the
 * server. Subclasses write their own fields after these in toData and fromData.
 */
public class CmdRequest implements DataSerializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String requestType;

	private boolean nonNativeClient;

	public String getRequestType() {
		return requestType;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public boolean isNonNativeClient() {
		return nonNativeClient;
	}

	public void setNonNativeClient(boolean nonNativeClient) {
		this.nonNativeClient = nonNativeClient;
	}

	/**
	 * Reads in the order toData writes; subclasses call super first and then read their own
	 * fields.
	 */
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		requestType = DataSerializer.readString(in);
		nonNativeClient = DataSerializer.readPrimitiveBoolean(in);
	}

	public void toData(DataOutput out) throws IOException {
		DataSerializer.writeString(requestType, out);
		DataSerializer.writePrimitiveBoolean(nonNativeClient, out);
	}

	public String toString() {
		return "\nRequestType: " + requestType + "\nNonNativeClient: " + nonNativeClient;
	}

	/**
	 * Shallow copy. The class is Cloneable, so the catch below is not reached.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}
}
