/*
 * Job that hands itself to its JobCallback after running, unless no callback is set or the job has
 * been cancelled.
 */
package com.drabebex.logistics.asyncjob;

public class AsyncJob extends BaseJob {
	private JobCallback callback;

	public AsyncJob(JobCallback callBack) {
		super();
		this.callback = callBack;
	}

	public void asyncJobForResult() {
		// call back for view refresh
		if (callback != null) {
			if (!isCancel()) {
				callback.asyncJobForResult(this);
			}
		}
	}

	public JobCallback getCallback() {
		return callback;
	}

	public void setCallback(JobCallback callback) {
		this.callback = callback;
	}

}
