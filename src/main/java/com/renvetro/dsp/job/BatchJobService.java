/*
 * Job-side contract that a BatchJobServiceAware messenger works against: read timeout and expected
 * count, add to the running count, report status or failure, and send the start message through
 * notify.
 */
package com.renvetro.dsp.job;

import java.util.Map;

public interface BatchJobService {

	BatchJob getJob();
	
	Object getJobId();
		
	void setJobId(Object jobId);
	
	void setJobStatus(String jobProgress);

	void increaseCount(int count);

	int getTotalCount();

	int getTimeout();

	int getExpectedCount();

	void setFailure();
	
	void addJobServiceAware(BatchJobServiceAware aware);
	
	void removeJobServiceAware(BatchJobServiceAware aware);
	
	void notify(BatchJobServiceAware aware,Map<String,Object> params);
	
	JobHolder getJobHolder();
}
