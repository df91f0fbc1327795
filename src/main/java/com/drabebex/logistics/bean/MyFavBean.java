/*
 * Holds one page of favourite drivers: the outer bean wraps a Page, and the Page holds the FavItem
 * list plus a flag marking the final page, so a caller can page forward until that flag is true.
 * All three types are Serializable, so the whole tree goes through Java serialization together.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of favourite drivers (favorites/mine).
 */
public class MyFavBean implements Serializable {

	private Page page;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public class Page implements Serializable {

		private ArrayList<FavItem> content;
		private boolean last;

		public ArrayList<FavItem> getContent() {
			return content;
		}

		public void setContent(ArrayList<FavItem> content) {
			this.content = content;
		}

		/**
		 * Returns the field last under the name isLastPage; this accessor pair is the only way
		 * code outside this class reads or sets it.
		 */
		public boolean isLastPage() {
			return last;
		}

		public void setLastPage(boolean last) {
			this.last = last;
		}
	}

	/**
	 * Each FavItem is one driver row; being an inner class, it needs an enclosing MyFavBean
	 * instance.
	 */
	public class FavItem implements Serializable {

		private int id;
		private String name;
		private String phone;
		private String car_no;
		private String image_url;
		private int userLevel;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getCar_no() {
			return car_no;
		}

		public void setCar_no(String car_no) {
			this.car_no = car_no;
		}

		public String getImage_url() {
			return image_url;
		}

		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}

		public int getUserLevel() {
			return userLevel;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}
	}
}
