/*
 * Carries one index or region command (the operation name plus region path, index name, type,
 * expression and from clause) as a GemFire DataSerializable request. Both constructors stamp the
 * inherited request type with REQUEST_TYPE and set the non-native-client flag to false. The static
 * block registers an Instantiator under id 4610, so a receiving side can build an empty instance
 * and fill it through fromData. toData and fromData write and read the six strings after the
 * parent's own fields, in one fixed order.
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
 * Class RegionIndexRequest
 * 
 * A request to create/delete index in a particular region.
 */
public class RegionIndexRequest extends CmdRequest {

	private static final long serialVersionUID = 1;
	
	/**
	 * Both constructors store this in the inherited request type, which tags each new instance as
	 * an index request.
	 */
	public static final String REQUEST_TYPE = "REGION_INDEX_TYPE";
	
	/**
	 * These are the intended values for the operation field, but nothing in this class checks that
	 * operation is one of them.
	 */
	public static final String ADD_INDEX       = "addindex";
	public static final String DEL_INDEX       = "delindex";
	public static final String LIST_INDEX      = "listindex";
	public static final String LIST_REGIONS    = "listregions";
	public static final String DISABLE_INDEX   = "disableindex";
	public static final String ENABLE_INDEX    = "enableindex";
		
	private String operation;     // add, list, delete, etc.
	private String fullpath;      // full path of region in server region cache
	private String name;          // index name
	private String type;          // index type
	private String expression;    // index search expression
	private String fromclause;    // index from clause	
		
	// registers the instantiator when this class is loaded.
	static {
		// The id 4610 must not clash with other registered instantiators and must match on every
		// member that exchanges these requests; RegistrationRequest uses 4611.
		Instantiator.register ( new Instantiator (RegionIndexRequest.class, 4610) {
				public DataSerializable newInstance () {
					return new RegionIndexRequest ();
				}
		}, false );
	}
	
	/**
	 * The instantiator needs this constructor to create a blank instance before fromData fills it,
	 * so all six fields start as null.
	 */
	public RegionIndexRequest () {
		super();
		super.setRequestType(RegionIndexRequest.REQUEST_TYPE);
		super.setNonNativeClient(false);
	}
	
	public RegionIndexRequest (String operation, String fullpath, String name, String type,
			                   String expression, String fromclause) {
		super();
		super.setRequestType(RegionIndexRequest.REQUEST_TYPE);
		super.setNonNativeClient(false);
		this.operation = operation;
		this.fullpath = fullpath;
		this.name = name;
		this.type = type;		
		this.expression = expression;
		this.fromclause = fromclause;
	}
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public String getFromclause() {
		return fromclause;
	}

	public void setFromclause(String fromclause) {
		this.fromclause = fromclause;
	}

	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#fromData(java.io.DataInput)
	 */
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		// Parent fields come first, then the six strings in the same order toData writes them.
		// Reordering either side shifts every later field, so each string would land in the wrong
		// member.
		super.fromData(in);
		this.operation  = DataSerializer.readString(in);
		this.fullpath   = DataSerializer.readString(in);		
		this.name       = DataSerializer.readString(in);
		this.type       = DataSerializer.readString(in);
		this.expression = DataSerializer.readString(in);
		this.fromclause = DataSerializer.readString(in);		
	}

	/* (non-Javadoc)
	 * @see com.gemstone.gemfire.DataSerializable#toData(java.io.DataOutput)
	 */
	public void toData(DataOutput out) throws IOException {
		// Any change to this sequence must be mirrored in fromData, because the reader relies on
		// position alone and no field names are written.
		super.toData(out);
		DataSerializer.writeString(this.operation, out);
		DataSerializer.writeString(this.fullpath, out);
		DataSerializer.writeString(this.name, out);
		DataSerializer.writeString(this.type, out);
		DataSerializer.writeString(this.expression, out);
		DataSerializer.writeString(this.fromclause, out);		
	}

	// print out the request, one field per line.
	
	public String toString () {
		StringBuffer buff = new StringBuffer( "\nRegionIndexRequest" );
		buff.append("operation: " + this.operation + "\n");
		buff.append("fullpath: " + this.fullpath + "\n");
		buff.append("name: " + this.name + "\n");		
		buff.append("type: " + this.type + "\n");
		buff.append("expression: " + this.expression + "\n");
		buff.append("fromclause: " + this.fromclause + "\n");
		return buff.toString();
	}

}
