/*
 * Carries an OQL query, its parameters and an id on top of CmdRequest; accessors expose all three,
 * toString shows them all, and the serialization extends the base layout with the id alone.
 */
package zallarex.gemfire.queryengine.request;

import com.gemstone.gemfire.DataSerializer;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Base of the OQL requests: the query, its parameters and the request id. Only the id is written
 * here; subclasses write the query and parameters themselves.
 */
public abstract class AbstractQueryRequest extends CmdRequest {

	private static final long serialVersionUID = 1L;

	private String id;

	private String oql;

	private Object[] parameters;

	/**
	 * Leaves all three fields null; the public constructor sets the query and parameters but never
	 * the id, which comes only from setId or fromData.
	 */
	protected AbstractQueryRequest() {
	}

	public AbstractQueryRequest(String oql, Object[] parameters) {
		this.oql = oql;
		this.parameters = parameters;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOql() {
		return oql;
	}

	public void setOql(String oql) {
		this.oql = oql;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		// The array is kept as given, not copied, so later changes by the caller show through.
		this.parameters = parameters;
	}

	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		super.fromData(in);
		// The id is read after the base fields to match toData; a subclass must read its own
		// fields after calling this.
		id = DataSerializer.readString(in);
	}

	public void toData(DataOutput out) throws IOException {
		super.toData(out);
		DataSerializer.writeString(id, out);
	}

	public String toString() {
		// Arrays.toString prints "null" for a null parameter array.
		return super.toString() + "\nID: " + id + "\nOQL: " + oql + "\nParameters: " + Arrays.toString(parameters);
	}
}
