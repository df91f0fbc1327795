/*
 * Holds the parsed answer of a message lookup: an int status flag suc and one nested MessageInfo
 * whose text, content and two long time values are plain fields read and written through getters
 * and setters.
 */
package com.drabebex.logistics.bean;

/**
 * One message (user/message/info, basedata/sysMessage/info).
 */
public class MessageInfoBean {

	private int suc;
	private MessageInfo message;

	public int getSuc() {
		return suc;
	}

	public void setSuc(int suc) {
		this.suc = suc;
	}

	public MessageInfo getMessage() {
		return message;
	}

	public void setMessage(MessageInfo message) {
		this.message = message;
	}

	/**
	 * Non-static inner class, so every MessageInfo instance belongs to an enclosing
	 * MessageInfoBean instance.
	 */
	public class MessageInfo {

		private String message;
		private String content;
		private long createDate;
		private long send_time;

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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
