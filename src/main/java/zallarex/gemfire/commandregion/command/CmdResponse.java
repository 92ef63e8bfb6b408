/*
 * The result of one command request on its way back: the handler's payload or the thrown error,
 * each written with writeObject, so either may be null.
 */
package zallarex.gemfire.commandregion.command;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * What the command server returns for a request: the handler's result as payload, or its error.
 */
public class CmdResponse implements DataSerializable {

	private static final long serialVersionUID = 1L;

	private Object payload;

	protected Throwable error;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public Throwable getError() {
		return error;
	}

	public void setError(Throwable error) {
		this.error = error;
	}

	/**
	 * Reads payload then error, the order toData writes them; changing the order on one side only
	 * leaves neither field readable.
	 */
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		payload = DataSerializer.readObject(in);
		error = DataSerializer.readObject(in);
	}

	public void toData(DataOutput out) throws IOException {
		DataSerializer.writeObject(payload, out);
		DataSerializer.writeObject(error, out);
	}
}
