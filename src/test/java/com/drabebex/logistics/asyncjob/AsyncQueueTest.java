/*
 * Checks AsyncQueue through its singleton under Robolectric. Each job made by job() releases the
 * shared started latch, may block at a gate latch, then sets jsonString to "ran". Its callback
 * appends name:jsonString to reported, so the list shows which jobs reported and in what order.
 * Tests poll reported rather than block, and tearDown shuts the singleton down after every test.
 */
package com.drabebex.logistics.asyncjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The job queue's rules. */
@RunWith(RobolectricTestRunner.class)
public class AsyncQueueTest {

	private final List<String> reported = new CopyOnWriteArrayList<String>();

	/**
	 * Released by the first execute(); the cancel test waits on it so that later jobs are
	 * submitted while the first one is running.
	 */
	private final CountDownLatch started = new CountDownLatch(1);

	/** A job that records its run and, when given a gate, waits at it. */
	private AsyncJob job(final String name, final CountDownLatch gate) {
		return new AsyncJob(new JobCallback() {
			@Override
			public void asyncJobForResult(BaseJob job) {
				reported.add(name + ":" + job.jsonString);
			}
		}) {
			@Override
			public void execute() {
				started.countDown();
				try {
					if (gate != null) {
						gate.await(5, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				jsonString = "ran";
			}
		};
	}

	private void waitReported(int count) throws InterruptedException {
		// Polls at most 250 times 20 ms, about five seconds, and returns early once count reports
		// exist; a timeout is left to the following assertion.
		for (int i = 0; i < 250 && reported.size() < count; i++) {
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() {
		AsyncQueue.getInstance().shutdown();
	}

	@Test
	public void submittedJobsRunInOrderAndReport() throws Exception {
		AsyncQueue queue = AsyncQueue.getInstance();
		queue.submitJob(job("a", null));
		queue.submitJob(job("b", null));
		waitReported(2);
		assertEquals("[a:ran, b:ran]", reported.toString());
	}

	@Test
	public void cancelledAndRemovedJobsNeverReport() throws Exception {
		AsyncQueue queue = AsyncQueue.getInstance();
		CountDownLatch gate = new CountDownLatch(1);
		AsyncJob running = job("running", gate);
		AsyncJob cancelled = job("cancelled", null);
		AsyncJob queued = job("queued", null);
		queue.submitJob(running);
		assertTrue(started.await(5, TimeUnit.SECONDS));
		queue.submitJob(cancelled);
		queue.submitJob(queued);
		queue.cancelJob(cancelled);
		queue.removeAllJobFromQueue();
		assertTrue(queued.isCancel());
		gate.countDown();
		queue.submitJob(job("after", null));
		waitReported(2);
		// Extra wait so that a cancelled or removed job that did report would show up before the
		// assertion.
		Thread.sleep(100);
		assertEquals("[running:ran, after:ran]", reported.toString());
	}

	@Test
	public void shutdownStopsTheConsumers() throws Exception {
		AsyncQueue queue = AsyncQueue.getInstance();
		queue.shutdown();
		// Added straight to JobQueue after shutdown; the 200 ms pause gives any consumer still
		// running time to report it.
		JobQueue.getInstance().addJob(job("late", null));
		Thread.sleep(200);
		assertTrue(reported.isEmpty());
		assertFalse(AsyncQueue.isValidRequest());
		JobQueue.getInstance().removeAllJobs();
	}
}
