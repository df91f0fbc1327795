/*
 * Receiver that a job passes itself to, so results reach the caller.
 */
package com.drabebex.logistics.asyncjob;

public interface JobCallback {
	public void asyncJobForResult(BaseJob job);
}
