/*
 * Holds the list of banner items, each with a url and a content string. Unlike the other list
 * beans, it is not Serializable, so it cannot be put in an intent extra as it stands.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

/**
 * The home banners (user/carousel).
 */
public class LunboBean {

	private ArrayList<LunboItem> list;

	public ArrayList<LunboItem> getList() {
		return list;
	}

	public void setList(ArrayList<LunboItem> list) {
		this.list = list;
	}

	/**
	 * Non-static inner class, so each item keeps a reference to its enclosing LunboBean.
	 */
	public class LunboItem {

		private String url;
		private String content;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
}
