/*
 * Adds a string id to CmdRequest, written after the base fields in toData, read back in the same
 * order in fromData, and appended in toString.
 */
package zallarex.gemfire.queryengine.nrequest;

import com.gemstone.gemfire.DataSerializer;

import zallarex.gemfire.commandregion.command.CmdRequest;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Base of the query requests that carry an id of their own.
 */
public abstract class ABSTQueryRequest extends CmdRequest {

	private static final long serialVersionUID = 1L;

	private String _ID;

	/**
	 * Subclasses must pass an id; DataSerializer's string methods write and read a null id as
	 * null.
	 */
	public ABSTQueryRequest(String id) {
		this._ID = id;
	}

	public String getId() {
		return this._ID;
	}

	@Override
	public void fromData(DataInput input) throws IOException, ClassNotFoundException {
		super.fromData(input);
		this._ID = DataSerializer.readString(input);
	}

	@Override
	public void toData(DataOutput output) throws IOException {
		super.toData(output);
		DataSerializer.writeString(this._ID, output);
	}

	@Override
	public String toString() {
		return super.toString() + "\nID: " + this._ID;
	}
}
