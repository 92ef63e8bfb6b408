/*
 * Accessors for the job record exchanged with the server. BatchJobModel implements it and can copy
 * from any implementation, and DefaultBatchJob reads server replies through it.
 */
package com.renvetro.dsp.job;

import java.util.Map;

public interface IBatchJobModel {

	Object getJobId();
	
	void setJobId(Object jobId);
	
	String getJobStatus();
	
	void setJobStatus(String jobStatus);
	
	long getTimeout();
	
	void setTimeout(long timeout);
	
	long getDate();
	
	void setDate(long date);
	
	int getInputCount();
	
	void setInputCount(int inputCount);
	
	int getPutCount();
	
	void setPutCount(int putCount);
	
	int getDspRgnCount();
	
	void setDspRgnCount(int dspRgnCount);
	
	Map<String,Object> getJobAttributes();
	
	void setJobAttributes(Map<String,Object> jobAttributes);
	
	String getAction();
	
	void setAction(String action);
	
	String getUuid();
	
	void setUuid(String uuid);
	
}
