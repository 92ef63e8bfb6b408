/*
 * Creates batch jobs for messengers: a non-null messenger that implements BatchJobServiceAware
 * gets a DefaultBatchJob bound to it, and anything else raises BatchJobException.
 */
package com.renvetro.dsp.job;

public class BatchJobManager {

	public static BatchJob createBatchJob(Object messenger) throws BatchJobException {
		if (messenger == null) {
			throw new BatchJobException("cannot create job on null");
		}
		if (messenger instanceof BatchJobServiceAware) {
			return new DefaultBatchJob((BatchJobServiceAware) messenger);
		} else {
			throw new BatchJobException("cannot create job on none job aware");
		}

	}

	public static void addBatch(BatchJob job, Object messenger) throws BatchJobException {

	}

}
