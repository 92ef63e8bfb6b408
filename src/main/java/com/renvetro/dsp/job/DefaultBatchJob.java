/*
 * Runs one batch job for a single messenger and keeps its per-job state in a JobHolder. begin
 * builds a BatchJobModel with a fresh UUID and timestamps, then calls the messenger's jobStart.
 * notify, given a region and key, sends the START model through a region get and adopts the job id
 * the server returns. end calls jobEnd, fills in the counts and END, and, if START was sent, gets
 * the same key again to read the server's final status; begin may run only once per instance.
 */
package com.renvetro.dsp.job;

import com.gemstone.gemfire.cache.Region;

import zallarex.gemfire.Constants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.log4j.Logger;

public class DefaultBatchJob implements BatchJobService, BatchJob {

	/**
	 * Keys that notify reads from its params map: the callback map, the Region to query and the
	 * key to get.
	 */
	public static final String PARAM_NAME_CALLBACK = "callback";
	public static final String PARAM_NAME_TARGET_REGION = "tergetRegion";
	public static final String PARAM_NAME_KEY = "key";
	private static Logger log = Logger.getLogger(DefaultBatchJob.class);
	/**
	 * Stays -1 until setExpectedCount is called; the value is copied into the model's inputCount
	 * at begin and again at end.
	 */
	private int expectedCount = -1;
	private int count = 0;
	private int timeout;
	private DefaultBatchJobStatus jobStatus;
	private BatchJobServiceAware jobAware;
	private Object jobId;
	/**
	 * Null before begin. After begin, jobService is this job, and end sets it back to null; begin
	 * uses that to tell "started" from "ended".
	 */
	private JobHolder holder = null;

	public DefaultBatchJob(BatchJobServiceAware jobAware) throws BatchJobException {
		this.jobAware = jobAware;
		// setJob runs before jobStatus exists, so the messenger must not read this job's status
		// from inside setJob.
		this.jobAware.setJob(this);
		this.jobStatus = new DefaultBatchJobStatus();
		jobStatus.setJobProgress(BatchJobStatus.JOB_INITIAL);
	}

	@Override
	public void begin(Map<String, ? extends Serializable> jobAttributes) throws BatchJobException {

		if (holder != null) {
			if (holder.jobService == null)
				throw new BatchJobException("Job was end");
			else
				throw new BatchJobException("Job was started");
		}
		holder = new JobHolder();
		holder.jobService = this;
		IBatchJobModel jobModel = new BatchJobModel();
		jobModel.setUuid(UUID.randomUUID().toString());
		jobModel.setJobStatus(BatchJobStatus.JOB_STARTED);
		jobModel.setTimeout(getTimeout());
		jobModel.setInputCount(getExpectedCount());
		Long date = System.currentTimeMillis();
		jobModel.setDate(date);
		// The caller's attributes are copied, then the three timestamp keys overwrite any entries
		// of the same name; pubEndD holds Long.MIN_VALUE until end replaces it with the end time.
		Map<String,Object> attributes = jobAttributes == null ? new HashMap<String,Object>() :new HashMap<String,Object>(jobAttributes);
		attributes.put("inputRecvdD", date);
		attributes.put("pubStartD", date);
		attributes.put("pubEndD", Long.MIN_VALUE);
		jobModel.setJobAttributes(attributes);
		holder.jobModel = jobModel;

		// Runs after the holder and model are ready, so the messenger can call notify from it; if
		// it throws, the holder stays set, progress stays INITIAL, and begin cannot be retried.
		jobAware.jobStart();

		jobStatus.setJobProgress(BatchJobStatus.JOB_STARTED);
	}

	@Override
	public JobHolder getJobHolder() {
		return holder;
	}
	
	@Override
	public void begin() throws BatchJobException {
		begin(null);
	}

	@Override
	public void end() throws BatchJobException {
		// If begin never ran, holder is null, and the first access below throws inside the try,
		// which marks the job FAILED and rethrows it as BatchJobException.
		jobAware.jobEnd();
		try {
			holder.jobModel.setPutCount(getTotalCount());

			Long date = System.currentTimeMillis();
			holder.jobModel.setInputCount(getExpectedCount());
			holder.jobModel.setDate(date); 
			holder.jobModel.setAction("END"); 
			holder.jobModel.getJobAttributes().put("pubEndD", date); 
			// Copies a local FAILED into the model so the END message reports it; otherwise the
			// model keeps the STARTED set by begin.
			if (BatchJobStatus.JOB_FAILED.equals(getJobStatus().getJobProgress())) {
				holder.jobModel.setJobStatus(BatchJobStatus.JOB_FAILED);
			}

			Map<String, Object> callback = new HashMap<String, Object>();
			callback.put("message.callback.username", Constants.UID);
			callback.put("message.callback.ipaddress", Constants.HOST);
			callback.put("message.callback.model", holder.jobModel);			
			// The END message is sent only after notify has sent START, and it reuses that region
			// and key; otherwise only the local model is updated.
			if (holder.startedMessageSent) {
				Object obj = holder.targetRegion.get(holder.messageKey, prepareCallback(callback));

				// A null reply means the server returned no model for this key, which is logged as
				// a timeout or missing start and treated as failure.
				if (obj == null) {
					log.error("batch is timeout or batch has not begun before end.");
					this.setFailure();
					throw new BatchJobException("batch is timeout or batch has not begun before end.");
				}
				log.info("!!! " + holder.messageKey + " batch end value: " + obj.toString());
				IBatchJobModel model = (IBatchJobModel) obj;
				if (model != null) {
					if (log.isDebugEnabled()) {
						log.debug("jobStatus >>>>>>>>>>>>>>" + model.getJobStatus());
						log.debug("actual publish count >>>>>>>>>>>>>>" + model.getDspRgnCount());
					}
					// The server's status and published count replace the model's values; the
					// local progress in jobStatus is not changed by them.
					holder.jobModel.setJobStatus(model.getJobStatus());
					holder.jobModel.setDspRgnCount(model.getDspRgnCount());
				} else {
					log.info("no job model returned after job end");
				}
			}
		} catch (BatchJobException e) {
			throw e;
		} catch (Exception e) {
			this.setFailure();
			if (log.isInfoEnabled()) {
				log.info("set job failure for job: " + this.getJobId());
			}
			throw new BatchJobException("publish job end failed", e);
		}

		// Only a job that is not already FAILED becomes SUCCESS; reaching this point means nothing
		// was thrown.
		if (!BatchJobStatus.JOB_FAILED.equals(jobStatus.getJobProgress())) {
			jobStatus.setJobProgress(BatchJobStatus.JOB_SUCCESS);
		}
		holder.jobService = null;
	}

	@Override
	public BatchJobStatus getJobStatus() {
		return jobStatus;
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	@Override
	public BatchJob getJob() {
		return this;
	}

	@Override
	public void increaseCount(int count) {
		this.count += count;
	}

	@Override
	public int getTotalCount() {
		return count;
	}

	@Override
	public int getTimeout() {
		return timeout;
	}

	@Override
	public Object getJobId() {
		return jobId;
	}

	@Override
	public void setJobId(Object jobId) {
		// Mirrors the id into the status view as a string, so an Integer 7 becomes "7", and null
		// stays null.
		jobStatus.setJobId(jobId != null ? String.valueOf(jobId) : null);
		this.jobId = jobId;
	}

	@Override
	public void setFailure() {
		jobStatus.setJobProgress(BatchJobStatus.JOB_FAILED);
	}

	@Override
	public void setExpectedCount(int expectedCount) {
		this.expectedCount = expectedCount;
		jobStatus.setExpectedCount(expectedCount);
	}

	@Override
	public void addJobServiceAware(BatchJobServiceAware aware) {
	}

	@Override
	public void removeJobServiceAware(BatchJobServiceAware aware) {
	}

	@Override
	public int getExpectedCount() {
		return this.expectedCount;
	}

	@Override
	public void setJobStatus(String jobProgress) {
		jobStatus.setJobProgress(jobProgress);
	}

	/**
	 * Only the first call sends START; later calls do nothing. The caller's callback map is
	 * copied, the model is added under message.callback.model, and prepareCallback adds the job id
	 * before targetRegion.get; a model built by begin has no job id yet, so that id is null. The
	 * finally block records key and region and sets the flag even if get throws, so end still
	 * targets them and START is never resent.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void notify(BatchJobServiceAware aware, Map<String, Object> params) {
		//holder is not null only if messenger has begin
		if (!holder.startedMessageSent) {

			Map<String, Object> callback_param = (Map<String, Object>) params.get(PARAM_NAME_CALLBACK);
			Region targetRegion = (Region) params.get(PARAM_NAME_TARGET_REGION);
			Object key = params.get(PARAM_NAME_KEY);
			Map<String, Object> callback;
			try {
				if (callback_param == null) {
					callback = new HashMap<String, Object>();
				} else {
					callback = new HashMap<String, Object>(callback_param);
				}

				holder.jobModel.setAction("START");

				callback.put("message.callback.model", holder.jobModel);
				
				log.info("job start for region: " + key);
				IBatchJobModel model = (IBatchJobModel) targetRegion.get(key, prepareCallback(callback));

				if (model != null) {
					if (log.isDebugEnabled()) {
						log.debug("jobId from server >>>>>>>>>>>>>>>>>>>>>>>>>>" + model.getJobId());
					}

					holder.jobModel.setJobId(model.getJobId());

					// holder.jobService is this job, so the id also reaches jobId and the status
					// view.
					holder.jobService.setJobId(model.getJobId());

				} else {
					log.info("No job model returned after start job");
				}

			} finally {
				holder.messageKey = key;
				holder.targetRegion = targetRegion;
				holder.startedMessageSent = true;
			}
		}

	}
	
	/**
	 * Returns a new map and leaves the argument untouched; once begin has run it adds
	 * message.callback.jobID from the model, so a null argument then yields a map holding only
	 * that id.
	 */
	public Map<String, Object> prepareCallback(Map<String,Object> callback) {
		Map<String,Object> ret = null;
		if (callback == null) {
			ret = new HashMap<String,Object>();
		} else {
			ret = new HashMap<String,Object>(callback);
		}
		
		if (holder != null) {
			ret.put("message.callback.jobID", holder.jobModel.getJobId());
		}
		
		return ret;
	}

}
