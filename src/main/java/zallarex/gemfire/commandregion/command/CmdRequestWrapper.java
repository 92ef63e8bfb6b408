/*
 * Records one command request together with its start and end timestamps, success flag and error,
 * and serializes all five through GemFire's DataSerializer so the record can cross the wire.
 * setError converts any Throwable to NativeDataSerializableThrowable first, which keeps the error
 * field writable by toData. toString renders a log block that includes the computed duration.
 */
package zallarex.gemfire.commandregion.command;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;

import zallarex.gemfire.commandregion.exception.NativeDataSerializableThrowable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CmdRequestWrapper implements DataSerializable{

	private static final long serialVersionUID = 1L;

	private CmdRequest request;

	private long startTime;

	private long endTime;

	private boolean successfullyExecuted;

	private Throwable error;
	
	/**
	 * The DataSerializable contract needs a public no-arg constructor, so an empty instance can be
	 * created before fromData fills it.
	 */
	public CmdRequestWrapper() {
	}
	
	public CmdRequestWrapper(CmdRequest request) {
		this.request = request;
	}

	@Override
	public String toString() {
		StringBuffer ret = new StringBuffer();
        ret.append("\n--------------------------------------------------------------");
        ret.append("\nCmdRequest Log:");
        ret.append("\nDetailed Info:");
        ret.append("\nStart time: " + startTime);
        ret.append("\nEnd time: " + endTime);
        // Duration is endTime minus startTime: 1000 and 1250 give "250ms", and with both times
        // unset it is 0.
        ret.append("\nDuration: " + (endTime - startTime) + "ms");
        ret.append("\nResult: "+ (successfullyExecuted ? "Successfully" : "Failed")) ;
        ret.append("\nEncountered error: " + (error == null ? "no error" : error.getMessage()));
        ret.append("\nOther information: " + request.toString());
        ret.append("\n--------------------------------------------------------------");
        
        return ret.toString();
	}

	public CmdRequest getRequest() {
		return request;
	}

	public void setRequest(CmdRequest request) {
		this.request = request;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public long getExecutionTime() {
		return endTime - startTime;
	}

	public boolean isSuccessfullyExecuted() {
		return successfullyExecuted;
	}

	public void setSuccessfullyExecuted(boolean successfullyExecuted) {
		this.successfullyExecuted = successfullyExecuted;
	}

	public Throwable getError() {
		return error;
	}

	/**
	 * Wrapping gives the stored error a form DataSerializer can write. An error already of the
	 * native type is kept as is, so it is not wrapped twice.
	 */
	public void setError(Throwable th) {
		if (th instanceof NativeDataSerializableThrowable) {
			error = th;
		} else {
			error = new NativeDataSerializableThrowable(th);
		}
	}

	/**
	 * Reads the fields in exactly the order toData writes them: request, start, end, success flag,
	 * error. Changing one side without the other misreads every later field.
	 */
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		request = DataSerializer.readObject(in);
		startTime = DataSerializer.readLong(in);
		endTime = DataSerializer.readLong(in);
		successfullyExecuted = DataSerializer.readBoolean(in);
		error = DataSerializer.readObject(in);
	}

	public void toData(DataOutput out) throws IOException {
		DataSerializer.writeObject(request, out);
		DataSerializer.writeLong(startTime, out);
		DataSerializer.writeLong(endTime, out);
		DataSerializer.writeBoolean(successfullyExecuted, out);
		DataSerializer.writeObject(error, out);
	}
}
