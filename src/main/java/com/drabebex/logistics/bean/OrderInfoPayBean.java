/*
 * Holds an int result flag and a request String, each read and written through a plain accessor.
 */
package com.drabebex.logistics.bean;

public class OrderInfoPayBean {

	private int suc;
	private String requestString;
	public int getSuc() {
		return suc;
	}
	public void setSuc(int suc) {
		this.suc = suc;
	}
	public String getRequestString() {
		return requestString;
	}
	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}
	
}
