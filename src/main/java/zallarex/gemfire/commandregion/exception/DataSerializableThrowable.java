/*
 * An Exception whose message, cause, stack frames and type name live in its own fields and go
 * through DataSerializer; getMessage, getCause and toString answer from these fields, not from
 * Exception's own state.
 */
package zallarex.gemfire.commandregion.exception;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A throwable that carries another throwable's type, message, stack frames and cause in a form
 * DataSerializer can write, so errors can travel back to a client.
 */
public class DataSerializableThrowable extends Exception implements DataSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause is of this same class, so writeObject writes a chain of causes one by one; null
	 * ends the chain.
	 */
	protected DataSerializableThrowable nestedThrowable;

	protected String message;

	protected DataSerializableStackTraceElement[] stackTraceElements;

	protected String type;

	public DataSerializableThrowable() {
	}

	public String getMessage() {
		return message;
	}

	public Throwable getCause() {
		return nestedThrowable;
	}

	public String toString() {
		return type + ": " + message;
	}

	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		nestedThrowable = DataSerializer.readObject(in);
		message = DataSerializer.readString(in);
		// The frames come back as Object[] and are copied into a typed array; a null array leaves
		// stackTraceElements null.
		Object[] elements = DataSerializer.readObjectArray(in);
		if (elements != null) {
			stackTraceElements = new DataSerializableStackTraceElement[elements.length];
			System.arraycopy(elements, 0, stackTraceElements, 0, elements.length);
		}
		type = DataSerializer.readString(in);
	}

	public void toData(DataOutput out) throws IOException {
		DataSerializer.writeObject(nestedThrowable, out);
		DataSerializer.writeString(message, out);
		DataSerializer.writeObjectArray(stackTraceElements, out);
		DataSerializer.writeString(type, out);
	}
}
