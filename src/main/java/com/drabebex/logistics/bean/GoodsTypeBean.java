/*
 * Wraps the list of goods type names. The outer class and the inner GoodsType are both
 * Serializable, so either can travel in an intent extra.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The goods types (basedata/goodsType).
 */
public class GoodsTypeBean implements Serializable {

	private ArrayList<GoodsType> goodsType;

	public ArrayList<GoodsType> getGoodsType() {
		return goodsType;
	}

	public void setGoodsType(ArrayList<GoodsType> goodsType) {
		this.goodsType = goodsType;
	}

	/**
	 * Non-static inner class, so each entry keeps a reference to its enclosing GoodsTypeBean.
	 */
	public class GoodsType implements Serializable {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
