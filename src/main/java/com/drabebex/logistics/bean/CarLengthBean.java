/*
 * Wraps the car length list that SelectCarLengthActivity shows. One CarLength is returned to the
 * caller as a Serializable intent extra.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The car length choices.
 */
public class CarLengthBean implements Serializable {

	private ArrayList<CarLength> carLength;

	public ArrayList<CarLength> getCarLength() {
		return carLength;
	}

	public void setCarLength(ArrayList<CarLength> carLength) {
		this.carLength = carLength;
	}

	public class CarLength implements Serializable {

		/**
		 * Kept as text. The picker appends the metre suffix when it displays it.
		 */
		private String length;

		public String getLength() {
			return length;
		}

		public void setLength(String length) {
			this.length = length;
		}
	}
}
