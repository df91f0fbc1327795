/*
 * One car type as a single string. It is Serializable so SelectCarTypeActivity can return it in an
 * intent extra.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;

/**
 * A car type choice.
 */
public class CarType implements Serializable {

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
