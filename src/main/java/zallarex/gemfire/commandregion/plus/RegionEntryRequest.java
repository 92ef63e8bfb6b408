/*
 * Serializable request describing one region-entry command: an operation string, the full path of
 * the target region, and a key and a value, each paired with a type name. All six fields are
 * strings, and RegionEntryHandler interprets the type names when converting. toData and fromData
 * move the fields after the superclass state in one fixed order.
 */
package zallarex.gemfire.commandregion.plus;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class RegionEntryRequest extends CmdRequest {
	private static final long serialVersionUID = 1L;
	static {
		// Id 4609 identifies this class on the wire and must be registered on every member that
		// deserializes it.
		Instantiator.register(new Instantiator(RegionEntryRequest.class, 4609) {
			public DataSerializable newInstance() {
				return new RegionEntryRequest();
			}
		}, false);
	}
	
	public final static String REQUEST_TYPE="REGION_ENTRY_TYPE";
	/**
	 * RegionEntryHandler compares the operation against its own identical constants, so any change
	 * here must be made there too.
	 */
	public final static String LIST_ENTRIES="listentries";
	public final static String ADD_ENTRY="addentry";
	public final static String DEL_ENTRY="delentry";
	public final static String GET_ENTRY="getentry";
	public final static String CLEAR_REGION="clearregion";
	public final static String CLEAR_ALL_REGION="clearallregion";
	public final static String ENTRY_SIZE="entrysize";

	
	private String operation;
	private String fullpath;
	private String key;
	/**
	 * The handler reads this case-insensitively: int or integer, long or bigint, and double,
	 * decimal or float select a numeric type. Anything else, including null, leaves the key a
	 * string.
	 */
	private String keyType;
	private String value;
	/**
	 * Same rule as keyType, applied to value.
	 */
	private String valueType;
	
	public RegionEntryRequest() {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
	}
	
	/**
	 * Builds a fully specified request. Key, value and their types may be null for operations such
	 * as listentries or clearregion, which never read them.
	 */
	public RegionEntryRequest(String operation,String fullpath,String key,String keyType,String value,String valueType) {
		this.setRequestType(REQUEST_TYPE);
		this.setNonNativeClient(false);
		this.operation = operation;
		this.fullpath=fullpath;
		this.key=key;
		this.keyType=keyType;
		this.value=value;
		this.valueType=valueType;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyType() {
		return keyType;
	}

	public void setKeyType(String keyType) {
		this.keyType = keyType;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getValueType() {
		return valueType;
	}

	public void setValueType(String valueType) {
		this.valueType = valueType;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	/**
	 * Reads the fields in exactly the order toData writes them, so both methods must change
	 * together.
	 */
	public void fromData(DataInput input) throws IOException,
			ClassNotFoundException {
		super.fromData(input);
		operation = DataSerializer.readString(input);
		fullpath = DataSerializer.readString(input);
		key =DataSerializer.readString(input);
		keyType =DataSerializer.readString(input);
		value=DataSerializer.readString(input);
		valueType=DataSerializer.readString(input);
	}
	
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(operation,output);
		DataSerializer.writeString(fullpath,output);
		DataSerializer.writeString(key,output);
		DataSerializer.writeString(keyType,output);
		DataSerializer.writeString(value,output);
		DataSerializer.writeString(valueType,output);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer("\nRegionEntryRequest");
		buffer.append("operation: " + operation + "\n");
		buffer.append("fullpath: " + fullpath + "\n");
		buffer.append("key: " + key + "\n");
		buffer.append("key type: "+keyType+"\n");
		buffer.append("value: "+value+"\n");
		buffer.append("value type: "+valueType+"\n");
		return buffer.toString();
	}
}
