/*
 * Carries a batch job's state between client and server: identity, status, timeout, timestamp,
 * three counters, an attribute map, an action string and a UUID. Because it is GemFire
 * DataSerializable, toData and fromData define the wire format. A static Instantiator lets the
 * cache rebuild instances from a registered class id. DefaultBatchJob fills one at begin, sends it
 * as the callback model on start and end, and copies the server's reply back into it; equality and
 * hashing use only jobId.
 */
package com.renvetro.dsp.job;

import com.gemstone.gemfire.DataSerializable;
import com.gemstone.gemfire.DataSerializer;
import com.gemstone.gemfire.Instantiator;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BatchJobModel implements IBatchJobModel, DataSerializable {

	private static final long serialVersionUID = 1L;

	static {
		// Registers a no-arg factory under class id 4001 so GemFire can create this class while
		// deserializing; every member that reads these objects needs the same registration.
		Instantiator.register(new Instantiator(BatchJobModel.class, 4001) {
			public DataSerializable newInstance() {
				return new BatchJobModel();
			}
		}, false);
		
	}

	public BatchJobModel() {
	
	}
	
	/**
	 * The hash depends only on jobId, matching equals, so two models with a null jobId are equal
	 * whatever their other fields hold.
	 */
	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((jobId == null) ? 0 : jobId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BatchJobModel other = (BatchJobModel) obj;
		if (jobId == null) {
			if (other.jobId != null)
				return false;
		} else if (!jobId.equals(other.jobId))
			return false;
		return true;
	}

	/**
	 * Copies every field through the setters, so the attribute map is copied into a new HashMap
	 * and a null source map leaves the empty default.
	 */
	public BatchJobModel(IBatchJobModel model) {
		setInputCount(model.getInputCount());
		setPutCount(model.getPutCount());
		setDspRgnCount(model.getDspRgnCount());
		setDate(model.getDate());
		setJobAttributes(model.getJobAttributes());
		setJobId(model.getJobId());
		setJobStatus(model.getJobStatus());
		setTimeout(model.getTimeout());
		setAction(model.getAction());
		setUuid(model.getUuid());
	}

	/**
	 * Reads fields in exactly the order toData writes them; changing one side without the other
	 * corrupts every field that follows.
	 */
	@Override
	public void fromData(DataInput in) throws IOException, ClassNotFoundException {
		jobId = DataSerializer.readObject(in);
		jobStatus = DataSerializer.readString(in);
		timeout = DataSerializer.readLong(in);
		date = DataSerializer.readLong(in);
		inputCount = DataSerializer.readInteger(in);
		putCount = DataSerializer.readInteger(in);
		dspRgnCount = DataSerializer.readInteger(in);
		// The field is declared as HashMap so the result of readHashMap can be assigned directly.
		jobAttributes = DataSerializer.readHashMap(in);
		action = DataSerializer.readString(in);
		uuid = DataSerializer.readString(in);
	}

	@Override
	public void toData(DataOutput dataoutput) throws IOException {
		DataSerializer.writeObject(jobId, dataoutput);
		DataSerializer.writeString(jobStatus, dataoutput);
		DataSerializer.writeLong(timeout, dataoutput);
		DataSerializer.writeLong(date, dataoutput);
		DataSerializer.writeInteger(inputCount, dataoutput);
		DataSerializer.writeInteger(putCount, dataoutput);
		DataSerializer.writeInteger(dspRgnCount, dataoutput);
		DataSerializer.writeHashMap(jobAttributes, dataoutput);
		DataSerializer.writeString(action, dataoutput);
		DataSerializer.writeString(uuid, dataoutput);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("BatchJobModel [");
		sb.append(" jobId: " + jobId);
		sb.append(", jobStatus: " + jobStatus);
		sb.append(", timeout: " + timeout);
		sb.append(", date: " + date);
		sb.append(", inputCount: " + inputCount);
		sb.append(", putCount: " + putCount);
		sb.append(", dspRgnCount: " + dspRgnCount);
		sb.append(", jobAttributes: " + jobAttributes);
		sb.append(", action: " + action);
		sb.append(", uuid: " + uuid);
		sb.append("]");

		return sb.toString();
	}
	@Override
	public Object getJobId() {
		return jobId;
	}

	@Override
	public void setJobId(Object jobId) {
		this.jobId = jobId;
	}

	@Override
	public String getJobStatus() {
		return jobStatus;
	}

	@Override
	public void setJobStatus(String jobStatus) {
		this.jobStatus = jobStatus;
	}

	@Override
	public long getTimeout() {
		return timeout;
	}

	@Override
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	@Override
	public long getDate() {
		return date;
	}

	@Override
	public void setDate(long date) {
		this.date = date;
	}

	@Override
	public int getInputCount() {
		return inputCount;
	}

	@Override
	public void setInputCount(int inputCount) {
		this.inputCount = inputCount;
	}

	@Override
	public int getPutCount() {
		return putCount;
	}

	@Override
	public void setPutCount(int putCount) {
		this.putCount = putCount;
	}

	@Override
	public int getDspRgnCount() {
		return dspRgnCount;
	}

	@Override
	public void setDspRgnCount(int dspRgnCount) {
		this.dspRgnCount = dspRgnCount;
	}

	/**
	 * Returns the live map, not a copy: DefaultBatchJob.end puts pubEndD into it directly, and
	 * that change is what toData later writes.
	 */
	@Override
	public Map<String, Object> getJobAttributes() {
		return jobAttributes;
	}

	/**
	 * Stores a copy so later changes to the caller's map do not reach this model; null is ignored
	 * and keeps the current map.
	 */
	@Override
	public void setJobAttributes(Map<String, Object> jobAttributes) {
		if(jobAttributes != null) {
			this.jobAttributes =  new HashMap<String, Object>(jobAttributes);
		}
	}
	
	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getUuid() {
		return uuid;
	}

	@Override
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	private Object jobId;
	private String jobStatus;
	private long timeout;
	private long date;
	/**
	 * DefaultBatchJob sets inputCount from its expected count (default -1), putCount from its
	 * running count, and dspRgnCount from the server's reply.
	 */
	private int inputCount = 0;
	private int putCount = 0;
	private int dspRgnCount = 0;
	private HashMap<String, Object> jobAttributes = new HashMap<String, Object>();
	private String action;
	private String uuid;
}
