package com.drabebex.logistics.asyncjob;

import java.util.Iterator;
import java.util.Vector;

/**
 * A singleton, thread-safe job queue.
 * 
 */
public class JobQueue {

	private static JobQueue instance = null;
	private static Vector<AsyncJob> queue = new Vector<AsyncJob>();

	/**
	 * Singleton instance method.
	 * */
	public static JobQueue getInstance() {
		if (instance == null) {
			instance = new JobQueue();
		}
		return instance;
	}

	public synchronized void addJob(AsyncJob request) {
		queue.addElement(request);
		// Wakes one waiting consumer, which is enough for the single consumer thread.
		notify();
	}

	/**
	 * Blocks until a job is available, then returns the oldest one. An interrupt (shutdown) returns
	 * null.
	 */
	public synchronized AsyncJob getJob() {

		while (queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		AsyncJob job = null;
		if (!queue.isEmpty()) {
			job = queue.elementAt(0);
			queue.removeElementAt(0);
		}
		return job;
	}

	/**
	 * Cancels every queued job before clearing, so a reference held elsewhere won't report to its
	 * callback.
	 */
	public synchronized void removeAllJobs() {
		for (Iterator<AsyncJob> iter = queue.iterator(); iter.hasNext();) {
			AsyncJob obj = iter.next();
			
			if (obj != null) {
				obj.setCancel(true);
			}
		}
		queue.removeAllElements();
	}
}
