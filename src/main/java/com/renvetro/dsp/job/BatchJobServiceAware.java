/*
 * Callbacks a messenger receives: the job binds itself, then signals start and end.
 */
package com.renvetro.dsp.job;

public interface BatchJobServiceAware {

	void setJob(BatchJobService job) throws BatchJobException;

	void jobStart() throws BatchJobException;

	void jobEnd() throws BatchJobException;

}
