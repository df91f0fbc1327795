/*
 * One Serializable page of points-mall goods: a content list plus a last flag. Each GoodsInfo2
 * carries an id, name, image reference, point cost and remark. Getters and setters only, no logic.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of points mall goods (mall/list).
 */
public class GoodsInfoBean2 implements Serializable {

	/**
	 * May be null if never set. Callers that iterate it must handle that case.
	 */
	private ArrayList<GoodsInfo2> content;
	private boolean last;

	public ArrayList<GoodsInfo2> getContent() {
		return content;
	}

	public void setContent(ArrayList<GoodsInfo2> content) {
		this.content = content;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * Non-static inner class, so serializing an item also writes its enclosing page. That works
	 * because both implement Serializable.
	 */
	public class GoodsInfo2 implements Serializable {

		private int id;
		private String goods_name;
		private String goods_img;
		/**
		 * An int point cost with no range check.
		 */
		private int point;
		private String remark;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getGoods_img() {
			return goods_img;
		}

		public void setGoods_img(String goods_img) {
			this.goods_img = goods_img;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}
	}
}
