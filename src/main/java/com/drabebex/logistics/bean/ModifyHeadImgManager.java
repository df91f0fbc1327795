/*
 * Job that sends a prepared multipart body by HTTP POST to a given URL on a fresh client and keeps
 * the reply text in jsonString.
 */
package com.drabebex.logistics.bean;

import android.text.TextUtils;

import com.drabebex.logistics.asyncjob.AsyncJob;
import com.drabebex.logistics.asyncjob.JobCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class ModifyHeadImgManager extends AsyncJob {
	private static final String TAG = "ModifyHeadImgManager";
	private String url;
	private MultipartEntity mulentity;
	public ModifyHeadImgManager(JobCallback callBack, MultipartEntity mulentity , String url) {
		super(callBack);
		this.url = url;
		this.mulentity = mulentity;
	}
	
	@Override
	public void execute() {
		super.execute();
		HttpClient client = new DefaultHttpClient();
		try {
			// Sets UTF-8 as the content charset on the client's parameters before the request is
			// built.
			client.getParams().setParameter(
					CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");
			
			HttpPost post = new HttpPost(url);
			post.setEntity(mulentity);
			HttpResponse httpResponse = null;
			
			httpResponse = client.execute(post);
			String resStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			this.jsonString = resStr;
			
			// TextUtils.isEmpty treats null and an empty string alike, so either reply marks the
			// job failed.
			if (!TextUtils.isEmpty(jsonString)) {
				this.setSuccess(true);
			} else {
				this.setSuccess(false);
			}

		} catch (Exception e) {
			this.setSuccess(false);
		} finally {
			// Runs whether the request succeeded or threw, releasing the client's connections
			// after each job.
			client.getConnectionManager().shutdown();
		}
		
	}
	
}
