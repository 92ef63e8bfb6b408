/*
 * Mutable state behind the BatchJobStatus view that DefaultBatchJob updates; per-task batch counts
 * are kept in a map and summed on demand.
 */
package com.renvetro.dsp.job;

import java.io.Serializable;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

class DefaultBatchJobStatus implements BatchJobStatus {
	private String jobId;
	private int expectedCount;
	private String jobProgress;
	private Date startTime;
	private Date endTime;
	private String description;
	private Map<String, ? extends Serializable> originalInput;
	/**
	 * Maps task id to count; setBatchCount replaces a task's value rather than adding to it, so
	 * setting task a to 3 twice still gives 3.
	 */
	private Map<String, Integer> taskCountMap = new HashMap<>();

	@Override
	public int getBatchCount(String taskID) {
		// An unknown task id reads as 0.
		return taskCountMap.getOrDefault(taskID, 0);
	}

	/**
	 * Sums the count of every task, so a=3 and b=5 give 8, and an empty map gives 0. This total is
	 * separate from DefaultBatchJob.getTotalCount, which returns its own increaseCount total.
	 */
	@Override
	public int getTotalCount() {
		int totalCount = 0;
		for (String key : taskCountMap.keySet()) {
			totalCount += taskCountMap.get(key);
		}

		return totalCount;
	}

	public void setBatchCount(String taskID, int count) {
		taskCountMap.put(taskID, count);
	}

	@Override
	public String getJobProgress() {
		return jobProgress;
	}

	public void setJobProgress(String jobProgress) {
		this.jobProgress = jobProgress;
	}

	@Override
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Override
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public Map<String, ? extends Serializable> getOriginalInput() {
		return originalInput;
	}

	public void setOriginalInput(Map<String, ? extends Serializable> originalInput) {
		this.originalInput = originalInput;
	}

	@Override
	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	@Override
	public int getExpectedCount() {
		return this.expectedCount;
	}

	public void setExpectedCount(int expectedCount) {
		this.expectedCount = expectedCount;
	}

}
