/*
 * Filled by HttpClientUtil.post2: response holds either the status code and message or, on
 * failure, the exception text; jsonStr holds the decoded body.
 */
package com.drabebex.logistics.bean;

/**
 * Raw answer of one POST: the body and the status line.
 */
public class ResultBean {

	private String response;
	private String jsonStr;

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
}
