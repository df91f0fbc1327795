package com.drabebex.logistics.asyncjob;

import android.util.Log;

/**
 * A Consumer thread which blocks on the jobqueue, thus does not poll on the
 * queue. Enqueuer notifys the waiting consumer thread
 * 
 */
public class JobConsumerThread extends Thread {
	private static final String TAG = "JobConsumerThread";
	private boolean isCanceled = false;
	private boolean isIdle = false;
	private JobQueue queue;

	public JobConsumerThread(JobQueue queue) {
		this.queue = queue;
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	public void setCanceled(boolean isCanceled) {
		this.isCanceled = isCanceled;
	}

	public boolean isIdle() {
		return isIdle;
	}

	/**
	 * Takes jobs off the queue and executes them until canceled; the job's
	 * callback is invoked once after each job.
	 */
	public void run() {
		while (!isCanceled) {
			// isIdle stays true while blocked in getJob and for skipped jobs.
			isIdle = true;
			AsyncJob job = null;
			try {

				job = queue.getJob();
				// getJob returns null only when interrupted, which shutdown does.
				if (job == null) {
					continue;
				}
				// Skipped jobs still reach the finally block, so their callback runs unless they
				// are cancelled.
				if (job != null && !job.isCancel()
						&& AsyncQueue.isValidRequest()) {
					isIdle = false;
					job.execute();
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "thread " + Thread.currentThread().getId()
						+ " exception " + e.getMessage());
				// An exception from execute marks the job failed; the callback in finally still
				// reports it.
				if (job != null) {
					job.setSuccess(false);
				}
			} finally {
				if (job != null) {
					job.asyncJobForResult();
				}
			}
		}
		if (isCanceled) {
			Log.d(TAG, "thread " + Thread.currentThread().getId()
					+ " canceled");
		}
	}
}
