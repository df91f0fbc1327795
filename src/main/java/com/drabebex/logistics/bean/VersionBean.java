/*
 * Holds an int update flag and an address String, each exposed through a plain getter and setter.
 */
package com.drabebex.logistics.bean;

public class VersionBean {
	private int isUpdate;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	private String addr;

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
}
