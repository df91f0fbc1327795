/*
 * Job that posts a parameter string to a URL through HttpClientUtil.post2, logs the reply and
 * keeps its JSON text in jsonString.
 */
package com.drabebex.logistics.bean;

import android.util.Log;

import com.drabebex.logistics.asyncjob.AsyncJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.http.HttpClientUtil;

public class RequestManager2 extends AsyncJob {
	private static final String TAG = "RequestManager";
	private String url;
	String params;
	public RequestManager2(JobCallback callBack, String params, String url) {
		super(callBack);
		this.url = url;
		this.params = params;
	}
	
	@Override
	public void execute() {
		super.execute();
		HttpClientUtil httpClient = new HttpClientUtil();
		// A fresh HttpClientUtil is made per run, and its result is read right after the call
		// returns.
		ResultBean resultBean = httpClient.post2(url, params);
	    Log.d(TAG, "response:" + resultBean.getResponse());
	    Log.d(TAG, "jsonStr:" + resultBean.getJsonStr());
		this.jsonString = resultBean.getJsonStr();
		
	}
}
