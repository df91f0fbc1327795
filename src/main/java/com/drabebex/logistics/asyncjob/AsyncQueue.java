package com.drabebex.logistics.asyncjob;

import android.util.Log;

/**
 * A singleton queue which takes jobs from other components and runs them on
 * consumer threads.
 */
public class AsyncQueue {
	private final static String TAG = "AsyncQueue";
	private Thread[] threads;
	private JobQueue q = null;
	private final static int NUM_THREADS = 1;
	/**
	 * Set by the first submitJob and cleared by removeAllJobFromQueue. While false, consumers take
	 * jobs off the queue without executing them, but non-cancelled jobs still get their callback.
	 */
	private static boolean validRequest = false;
	private static AsyncQueue instance = null;

	/**
	 * Start the threads when this object is instantiated.
	 */
	public AsyncQueue() {
		// Creating the queue starts NUM_THREADS consumer threads, all sharing the JobQueue
		// singleton.
		this.threads = new Thread[NUM_THREADS];
		this.q = JobQueue.getInstance();
		for (int i = 0; i < NUM_THREADS; i++) {
			this.threads[i] = new JobConsumerThread(q);
			this.threads[i].start();
		}
	}

	/**
	 * Singleton instance method.
	 * */
	public static AsyncQueue getInstance() {
		// The first call starts the consumer threads. After shutdown clears instance, the next
		// call builds new threads over the same JobQueue.
		if (instance == null) {
			synchronized (AsyncQueue.class) {
				instance = new AsyncQueue();
			}
		}
		return instance;
	}

	public static boolean isValidRequest() {
		return validRequest;
	}

	/**
	 * Clear the Queue and non active threads can be GCd
	 */
	public void removeAllJobFromQueue() {
		q.removeAllJobs();
		validRequest = false;
	}

	/**
	 * Only marks the job. A queued job stays queued and is later neither executed nor reported. A
	 * running job finishes but skips its callback.
	 */
	public void cancelJob(AsyncJob request) {
		if (request != null) {
			request.setCancel(true);
		}
	}

	/**
	 * Flags, interrupts and joins each consumer before cancelling queued jobs and dropping the
	 * singleton.
	 */
	public void shutdown() {
		for (int i = 0; i < NUM_THREADS; i++) {
			((JobConsumerThread) this.threads[i]).setCanceled(true);
			this.threads[i].interrupt();
			try {
				this.threads[i].join();
			} catch (Exception e) {
				// ignore
			}
			this.threads[i] = null;
		}
		this.removeAllJobFromQueue();
		instance = null;
	}

	/**
	 * Put a job on the queue.
	 */
	public void submitJob(AsyncJob job) {
		if (job != null) {
			if (!validRequest) {
				validRequest = true;
			}
			q.addJob(job);
		}
	}

	public void status() {
		for (int i = 0; i < NUM_THREADS; i++) {
			Log.d(TAG,
					"Thread " + i + " threadid=" + this.threads[i].getId()
							+ " isidle "
							+ ((JobConsumerThread) this.threads[i]).isIdle());
		}
	}

}
