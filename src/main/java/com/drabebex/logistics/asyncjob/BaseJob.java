package com.drabebex.logistics.asyncjob;

import java.util.Vector;

/**
 * this is the base class for the job defined in the work. It's supposed to be
 * extended
 * 
 */
public class BaseJob {
	// this internal counter is used to generate the job id,
	// it is not thread-safe
	private static int count = 0;
	public static int getCount() {
		return count;
	}

	public static void setCount(int count) {
		BaseJob.count = count;
	}

	// when true: time to stop processing,
	// no more job excution, for example:view is gone or reinstalled
	private boolean isCancel;

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	// when false: job failed
	public boolean isSuccess;
	private int jobId;

	public int getJobId() {
		return jobId;
	}

	/**
	 * Result fields that subclasses fill in execute() and the callback reads afterwards.
	 */
	public String errorMsg;
	public String jsonString;  //job运行产生json数据
	public Object obj; //job运行产生单个对象
	public Vector<Object> vector; //job运行产生对象列表
	
	public int countWaitDo = 0;

	/**
	 * Each new job takes the next count value as its id, so the first job gets 1. setCount changes
	 * where numbering continues.
	 */
	public BaseJob() {
		// this is not thread safe
		count++;
		this.jobId = count;

	}
	
	/**
	 * Does nothing here; subclasses put their work in this method.
	 */
	public void execute() {
		
	}
}
