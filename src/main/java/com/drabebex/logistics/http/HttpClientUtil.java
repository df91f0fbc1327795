/*
 * Sends one form body by POST and collects the result in a ResultBean, catching every exception so
 * the caller always gets a bean back.
 */
package com.drabebex.logistics.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.drabebex.logistics.bean.ResultBean;

/**
 * Posts a form and reads the answer; jsonStr stays null when the request fails.
 */
public class HttpClientUtil {

	public ResultBean post2(String url, String params) {
		ResultBean resultBean = new ResultBean();
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			// 15000 ms each for connecting and for reading, so a stalled server fails after about
			// 15 seconds per phase.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			// The status line is recorded before the body is read; if getInputStream then throws
			// for an error status, the catch overwrites it with the exception text.
			resultBean.setResponse(connection.getResponseCode() + " " + connection.getResponseMessage());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] bytes = new byte[4096];
			int count;
			while ((count = in.read(bytes)) != -1) {
				buffer.write(bytes, 0, count);
			}
			in.close();
			resultBean.setJsonStr(buffer.toString("UTF-8"));
		} catch (Exception e) {
			resultBean.setResponse(e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return resultBean;
	}
}
