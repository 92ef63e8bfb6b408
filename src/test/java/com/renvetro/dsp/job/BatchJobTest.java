/*
 * Runs batch jobs on a GemfirePublisher that writes to a local "jobs" region backed by a
 * BatchJobServerLoader. Each test checks both the job's own status and the model held by its
 * JobHolder. The first test compares a job that meets its expected count with one that falls
 * short; the second checks how createBatchJob and begin refuse bad messengers and repeated calls.
 */
package com.renvetro.dsp.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvetro.dsp.job.server.BatchJobServerLoader;

import zallarex.TestCache;
import zallarex.messaging.gemfire.GemfireConstants;
import zallarex.messaging.gemfire.GemfirePublisher;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BatchJobTest {

	/**
	 * TestCache.region clears the region, so each test starts without entries left by the other
	 * test.
	 */
	private static GemfirePublisher publisher() throws Exception {
		TestCache.region("jobs", new BatchJobServerLoader());
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(GemfireConstants.PROPNAME_TARGET_REGION, "/jobs");
		return new GemfirePublisher("jobs", props, null);
	}

	private static void publish(GemfirePublisher publisher, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			publisher.publish("trade " + i, Collections.singletonMap(GemfireConstants.PROPNAME_MESSAGE_KEY, "t" + i));
		}
	}

	@Test
	public void jobGetsItsIdAndStatusFromTheJobServer() throws Exception {
		GemfirePublisher publisher = publisher();
		BatchJob job = BatchJobManager.createBatchJob(publisher);
		job.setExpectedCount(3);
		job.begin(Collections.singletonMap(GemfireConstants.BATCH_JOB_ATTR_SRCSYS, (Serializable) "SYS"));
		publish(publisher, 2);
		// The list is published as one message, so the two trades plus this list give the three
		// puts that the assertions below expect.
		publisher.publish(java.util.Arrays.asList("a", "b"), Collections.singletonMap(GemfireConstants.PROPNAME_MESSAGE_KEY, "list"));
		job.end();

		JobHolder holder = ((DefaultBatchJob) job).getJobHolder();
		assertNotNull(job.getJobStatus().getJobId());
		assertEquals(job.getJobStatus().getJobId(), holder.jobModel.getJobId());
		assertEquals(BatchJobStatus.JOB_SUCCESS, job.getJobStatus().getJobProgress());
		assertEquals(BatchJobStatus.JOB_SUCCESS, holder.jobModel.getJobStatus());
		assertEquals(3, holder.jobModel.getPutCount());
		assertEquals(3, holder.jobModel.getDspRgnCount());
		assertEquals(0, job.getJobStatus().getBatchCount("no such task"));
		assertEquals("SYS", holder.jobModel.getJobAttributes().get(GemfireConstants.BATCH_JOB_ATTR_SRCSYS));

		// A job that has ended cannot begin again, and the message shows the end state.
		try {
			job.begin();
			fail();
		} catch (BatchJobException e) {
			assertEquals("Job was end", e.getMessage());
		}

		BatchJob partial = BatchJobManager.createBatchJob(publisher);
		// With 5 expected and only 2 published, the job ends in JOB_PARTIAL_LOAD rather than
		// JOB_SUCCESS.
		partial.setExpectedCount(5);
		partial.begin();
		publish(publisher, 2);
		partial.end();
		assertEquals(BatchJobStatus.JOB_PARTIAL_LOAD, ((DefaultBatchJob) partial).getJobHolder().jobModel.getJobStatus());
	}

	@Test
	public void jobsAreRefusedOnNullOrBusyMessengersAndStartOnce() throws Exception {
		try {
			BatchJobManager.createBatchJob(null);
			fail();
		} catch (BatchJobException e) {
			assertEquals("cannot create job on null", e.getMessage());
		}
		try {
			BatchJobManager.createBatchJob("not a messenger");
			fail();
		} catch (BatchJobException e) {
			assertEquals("cannot create job on none job aware", e.getMessage());
		}

		GemfirePublisher publisher = publisher();
		BatchJob job = BatchJobManager.createBatchJob(publisher);
		// Once a job exists on a publisher, even one not yet begun, a second job on the same
		// publisher is refused.
		try {
			BatchJobManager.createBatchJob(publisher);
			fail();
		} catch (BatchJobException e) {
			assertTrue(e.getMessage().contains("in a job"));
		}
		job.begin();
		try {
			job.begin();
			fail();
		} catch (BatchJobException e) {
			assertEquals("Job was started", e.getMessage());
		}
		job.end();
		assertEquals(BatchJobStatus.JOB_SUCCESS, job.getJobStatus().getJobProgress());
	}
}
