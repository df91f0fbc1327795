/*
 * Holds the list of weight choices, each a Weight wrapping one string; both types are Serializable
 * so the list is serialized as a whole, and Weight, an inner class, needs an enclosing WeightBean.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The weight choices (basedata/weight).
 */
public class WeightBean implements Serializable {

	private ArrayList<Weight> weightList;

	public ArrayList<Weight> getWeightList() {
		return weightList;
	}

	public void setWeightList(ArrayList<Weight> weightList) {
		this.weightList = weightList;
	}

	public class Weight implements Serializable {

		private String weight;

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}
	}
}
