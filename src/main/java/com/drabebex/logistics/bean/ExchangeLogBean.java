/*
 * One page of points-exchange records: a content list plus a last flag, with getters and setters
 * only. The flag is returned exactly as set, with no check against the list.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

/**
 * A page of points exchanges (mall/exchange).
 */
public class ExchangeLogBean {

	/**
	 * May be null if never set. Callers that iterate it must handle that case.
	 */
	private ArrayList<ExchangeLogItem> content;
	private boolean last;

	public ArrayList<ExchangeLogItem> getContent() {
		return content;
	}

	public void setContent(ArrayList<ExchangeLogItem> content) {
		this.content = content;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	/**
	 * Non-static inner class, so each item holds a reference to its enclosing page.
	 */
	public class ExchangeLogItem {

		private String goods_name;
		private int point;
		/**
		 * A long time value. Nothing here fixes its unit or zone.
		 */
		private long create_date;

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}

		public long getCreate_date() {
			return create_date;
		}

		public void setCreate_date(long create_date) {
			this.create_date = create_date;
		}
	}
}
