/*
 * Read-only view of a job's progress, counts, times and inputs. The string constants are the
 * progress values: DefaultBatchJob moves through INITIAL and STARTED to SUCCESS or FAILED, and the
 * same strings go into the model's jobStatus.
 */
package com.renvetro.dsp.job;

import java.sql.Date;
import java.util.Map;

public interface BatchJobStatus {
	public final static String JOB_INITIAL = "INITIAL";
	public final static String JOB_STARTED = "STARTED";
	public final static String JOB_VEFIRICATION = "VEFIRICATION";
	public final static String JOB_PARTIAL_LOAD = "JOB_PARTIAL_LOAD";
	public final static String JOB_OVER_LOAD = "JOB_OVER_LOAD";
	public final static String JOB_SUCCESS = "SUCCESS";
	public final static String JOB_FAILED = "FAILED";
	public final static String JOB_TIMEOUT = "TIMEOUT";
	public Date getStartTime();

	public Date getEndTime();

	public String getJobProgress();

	public int getTotalCount();
	
	public int getExpectedCount();

	public int getBatchCount(String taskID);

	public String getDescription();

	public Map<String, ?> getOriginalInput();

	public String getJobId();

}
