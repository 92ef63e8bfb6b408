/*
 * Serializable request asking a member for its JMX URL. It carries one optional type string,
 * written after the superclass state, and tags itself with JMX_URL_QUERY_TYPE, the constant
 * JmxUrlQueryHandler's getType returns.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class JmxUrlQueryRequest extends CmdRequest {
	private static final long serialVersionUID = 1L;
	static {
		// Id 4606 identifies this class on the wire, so both writer and reader must register it
		// before a request is deserialized.
		Instantiator.register(new Instantiator(JmxUrlQueryRequest.class, 4606) {
			public DataSerializable newInstance() {
				return new JmxUrlQueryRequest();
			}
		}, false);
	}
	
	public final static String REQUEST_TYPE="JMX_URL_QUERY_TYPE";
	private String type;

	public JmxUrlQueryRequest() {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
	}
	
	public JmxUrlQueryRequest(String type) {
		this.type = type;
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
	}

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Must read exactly what toData writes, in the same order: the superclass state first, then
	 * type.
	 */
	public void fromData(DataInput input) throws IOException,
			ClassNotFoundException {
		super.fromData(input);
		type = DataSerializer.readString(input);
	}
	
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(type,output);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nJmxUrlQueryRequest");
		buffer.append("type: " + type + "\n");
		return buffer.toString();
	}
}
