/*
 * Holds one page of the points log: a suc status kept as a String, and a Page with a list of
 * PointLog rows and a last flag. Each PointLog records a type string, an int point amount and a
 * long creation time.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

/**
 * A page of the points log (user/memPoint/mine).
 */
public class PointLogBean {

	private String suc;
	private Page page;

	public String getSuc() {
		return suc;
	}

	public void setSuc(String suc) {
		this.suc = suc;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public class Page {

		private ArrayList<PointLog> content;
		private boolean last;

		public ArrayList<PointLog> getContent() {
			return content;
		}

		public void setContent(ArrayList<PointLog> content) {
			this.content = content;
		}

		public boolean isLast() {
			return last;
		}

		public void setLast(boolean last) {
			this.last = last;
		}
	}

	public class PointLog {

		private String type;
		/**
		 * Point amount for this entry as a signed int; nothing here restricts its sign or range.
		 */
		private int point;
		private long createDate;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}

		public long getCreateDate() {
			return createDate;
		}

		public void setCreateDate(long createDate) {
			this.createDate = createDate;
		}
	}
}
