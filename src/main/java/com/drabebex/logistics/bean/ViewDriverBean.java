/*
 * Holds one page of driver records as plain data. The outer object carries an int suc and a Page.
 * The Page carries paging totals, a last-page flag and a list of Driver entries, and each Driver
 * carries name, phone, vehicle fields, two coordinate pairs and several int status fields. No
 * value is computed: every method reads or writes exactly one field. Page and Driver are inner
 * (non-static) classes, so each instance is bound to a ViewDriverBean and must be created through
 * one, as outer.new Page().
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewDriverBean implements Serializable {

	/**
	 * page stays null until setPage is called, and suc defaults to 0, so readers must check page
	 * before walking into it.
	 */
	private Page page;
	private int suc;

	public int getSuc() {
		return suc;
	}

	public void setSuc(int suc) {
		this.suc = suc;
	}


	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Page is an inner class, so serializing a Page also writes out the ViewDriverBean it is bound
	 * to; that only works because the outer class is Serializable too.
	 */
	public class Page implements Serializable {
		private int totalPages;
		private int totalElements;
		/**
		 * content is null until setContent runs. The getter returns this same list, so any change
		 * made through it shows up in this Page.
		 */
		private ArrayList<Driver> content;
		private boolean last;
		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}
		public int getTotalPages() {
			return totalPages;
		}
		public void setTotalElements(int totalElements) {
			this.totalElements = totalElements;
		}
		public int getTotalElements() {
			return totalElements;
		}
		public ArrayList<Driver> getContent() {
			return content;
		}

		public void setContent(ArrayList<Driver> content) {
			this.content = content;
		}

		/**
		 * The field last is exposed under the bean property name lastPage, so accessor-based
		 * mappers see lastPage while field-based mappers see last.
		 */
		public boolean isLastPage() {
			return last;
		}

		public void setLastPage(boolean lastPage) {
			last = lastPage;
		}

	}

	public class Driver implements Serializable {
		private String car_image;
		private String car_length;
		private String name;
		private String phone;
		/**
		 * lng/lat and lastPointLat/lastPointLng (with lastPointName) are separate pairs. Unset
		 * doubles read as 0.0, which cannot be told apart from a real zero coordinate.
		 */
		private double lng;
		private double lat;
		private String car_no;
		private int creater;
		private int userId;
		private int userLevel;
		private String car_type;
		private double lastPointLat;
		private double lastPointLng;
		private String lastPointName;
		private int car_status;
		private int user_status;
		private int time;

		public void setTime(final int time) {
			this.time = time;
		}

		public int getTime() {
			return time;
		}

		public String getLastPointName() {
			return lastPointName;
		}

		public void setLastPointName(String lastPointName) {
			this.lastPointName = lastPointName;
		}

		public double getLastPointLng() {
			return lastPointLng;
		}

		public void setLastPointLng(double lastPointLng) {
			this.lastPointLng = lastPointLng;
		}

		public double getLastPointLat() {
			return lastPointLat;
		}

		public void setLastPointLat(double lastPointLat) {
			this.lastPointLat = lastPointLat;
		}

		public int getUser_status() {
			return user_status;
		}

		public void setUser_status(int user_status) {
			this.user_status = user_status;
		}

		public int getCar_status() {
			return car_status;
		}

		public void setCar_status(int car_status) {
			this.car_status = car_status;
		}

		public int getUserLevel() {
			return userLevel;
		}

		public void setUserLevel(int userLevel) {
			this.userLevel = userLevel;
		}

		public String getCar_no() {
			return car_no;
		}

		public void setCar_no(String car_no) {
			this.car_no = car_no;
		}

		public int getCreater() {
			return creater;
		}

		public void setCreater(int creater) {
			this.creater = creater;
		}

		public double getLat() {
			return lat;
		}

		public void setLat(double lat) {
			this.lat = lat;
		}

		public double getLng() {
			return lng;
		}

		public void setLng(double lng) {
			this.lng = lng;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getCar_image() {
			return car_image;
		}

		public void setCar_image(String car_image) {
			this.car_image = car_image;
		}

		public String getCar_length() {
			return car_length;
		}

		public void setCar_length(String car_length) {
			this.car_length = car_length;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getUserId() {
			return userId;
		}

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public String getCar_type() {
			return car_type;
		}

		public void setCar_type(String car_type) {
			this.car_type = car_type;
		}

	}

}
