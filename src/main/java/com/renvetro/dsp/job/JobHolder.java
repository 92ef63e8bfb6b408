/*
 * Per-job state shared by begin, notify and end: the service, the model, and where START was sent.
 */
package com.renvetro.dsp.job;

import com.gemstone.gemfire.cache.Region;

public class JobHolder {

	public BatchJobService jobService;
	public IBatchJobModel jobModel;
	public boolean startedMessageSent = false;
	public Object messageKey;
	public Region targetRegion;
}
