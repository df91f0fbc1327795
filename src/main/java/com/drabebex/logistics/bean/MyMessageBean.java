/*
 * Holds one page of messages: the outer bean wraps a Page whose content list carries MessageItem
 * rows and whose last flag tells whether more pages follow. A MessageItem links a message to an
 * order through orderId and carries text fields plus two long time values; unlike the favourite
 * and weight beans, nothing here is Serializable.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

/**
 * A page of messages (user/message/mine, basedata/sysMessage).
 */
public class MyMessageBean {

	private Page page;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Page and MessageItem are inner classes, so each instance is tied to an enclosing
	 * MyMessageBean.
	 */
	public class Page {

		private ArrayList<MessageItem> content;
		private boolean last;

		public ArrayList<MessageItem> getContent() {
			return content;
		}

		public void setContent(ArrayList<MessageItem> content) {
			this.content = content;
		}

		/**
		 * True when this page is the final one; a caller stops requesting further pages once it
		 * reads true.
		 */
		public boolean isLast() {
			return last;
		}

		public void setLast(boolean last) {
			this.last = last;
		}
	}

	public class MessageItem {

		private int id;
		private int orderId;
		private String status;
		private String title;
		private String message;
		private String start;
		private String end;
		private long createDate;
		private long send_time;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}

		public long getCreateDate() {
			return createDate;
		}

		public void setCreateDate(long createDate) {
			this.createDate = createDate;
		}

		public long getSend_time() {
			return send_time;
		}

		public void setSend_time(long send_time) {
			this.send_time = send_time;
		}
	}
}
