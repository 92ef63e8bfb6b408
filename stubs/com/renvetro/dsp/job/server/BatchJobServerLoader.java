/*
 * Stand-in for the job server that answers DefaultBatchJob's START and END messages; that server
 * is not part of this code. Installed as the CacheLoader of a publish region, it reads the job
 * model from the callback map: START gives the model a new job id, END checks the id and returns
 * the model with its region count and a status from the put count against the expected count.
 */
package com.renvetro.dsp.job.server;

import com.gemstone.gemfire.cache.CacheLoader;
import com.gemstone.gemfire.cache.CacheLoaderException;
import com.gemstone.gemfire.cache.Declarable;
import com.gemstone.gemfire.cache.LoaderHelper;
import com.renvetro.dsp.job.BatchJobModel;
import com.renvetro.dsp.job.BatchJobStatus;
import com.renvetro.dsp.job.IBatchJobModel;

import zallarex.messaging.gemfire.GemfireConstants;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BatchJobServerLoader implements CacheLoader, Declarable {

	static {
		try {
			Class.forName(BatchJobModel.class.getName());
		} catch (ClassNotFoundException e) {
			throw new Error(e);
		}
	}

	private final Set<Object> jobIds = ConcurrentHashMap.newKeySet();

	public void init(Properties props) {
	}

	public Object load(LoaderHelper helper) throws CacheLoaderException {
		if (!(helper.getArgument() instanceof Map))
			return null;
		Object arg = ((Map<?, ?>) helper.getArgument()).get(GemfireConstants.PROPNAME_MESSAGE_CALLBACK_MODEL);
		if (!(arg instanceof IBatchJobModel))
			return null;
		IBatchJobModel model = (IBatchJobModel) arg;
		if (GemfireConstants.BATCH_JOB_START.equals(model.getAction())) {
			model.setJobId(UUID.randomUUID().toString());
			jobIds.add(model.getJobId());
			return model;
		}
		if (!GemfireConstants.BATCH_JOB_END.equals(model.getAction()) || !jobIds.remove(model.getJobId()))
			return null;
		model.setDspRgnCount(model.getPutCount());
		if (model.getInputCount() < 0 || model.getPutCount() == model.getInputCount())
			model.setJobStatus(BatchJobStatus.JOB_SUCCESS);
		else if (model.getPutCount() < model.getInputCount())
			model.setJobStatus(BatchJobStatus.JOB_PARTIAL_LOAD);
		else
			model.setJobStatus(BatchJobStatus.JOB_OVER_LOAD);
		return model;
	}

	public void close() {
	}
}
