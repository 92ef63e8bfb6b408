/*
 * Copies the class, method, file name and line number of a StackTraceElement into fields that
 * DataSerializer writes and reads in a fixed order.
 */
package zallarex.gemfire.commandregion.exception;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * One stack frame of a DataSerializableThrowable.
 */
public class DataSerializableStackTraceElement implements DataSerializable {

	private static final long serialVersionUID = 1L;

	private String className;

	private String methodName;

	private String fileName;

	private int lineNumber;

	/**
	 * DataSerializable needs this no-argument constructor to create the object before fromData
	 * fills it.
	 */
	public DataSerializableStackTraceElement() {
	}

	public DataSerializableStackTraceElement(StackTraceElement element) {
		this.className = element.getClassName();
		this.methodName = element.getMethodName();
		this.fileName = element.getFileName();
		// StackTraceElement gives a negative line number when it is unknown; the value is copied
		// unchanged.
		this.lineNumber = element.getLineNumber();
	}

	/**
	 * Reads the four fields in exactly the order toData writes them.
	 */
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		className = DataSerializer.readString(in);
		methodName = DataSerializer.readString(in);
		fileName = DataSerializer.readString(in);
		lineNumber = DataSerializer.readPrimitiveInt(in);
	}

	public void toData(DataOutput out) throws IOException {
		DataSerializer.writeString(className, out);
		DataSerializer.writeString(methodName, out);
		DataSerializer.writeString(fileName, out);
		DataSerializer.writePrimitiveInt(lineNumber, out);
	}
}
