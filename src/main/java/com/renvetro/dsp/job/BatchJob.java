/*
 * Client-facing life cycle of a batch job: set timeout and expected count, begin with optional
 * attributes, end, then read the status.
 */
package com.renvetro.dsp.job;

import java.io.Serializable;
import java.util.Map;

public interface BatchJob {
	void begin(Map<String, ? extends Serializable> jobAttributes) throws BatchJobException;

	void begin() throws BatchJobException;

	void end() throws BatchJobException;

	void setTimeout(int timeout);

	void setExpectedCount(int expectedCount);

	BatchJobStatus getJobStatus();
}
