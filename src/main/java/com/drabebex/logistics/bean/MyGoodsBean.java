/*
 * Holds a list of goods entries, each a GoodsItem carrying addresses, vehicle and cargo details,
 * price, dates and a location, all reached through plain getters and setters.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

public class MyGoodsBean {
	/**
	 * Null until setList is called; getList returns this same list object, so a caller's changes
	 * to it show here.
	 */
	private ArrayList<GoodsItem> list;
	
	public void setList(ArrayList<GoodsItem> list) {
		this.list = list;
	}
	public ArrayList<GoodsItem> getList() {
		return list;
	}



	/**
	 * Non-static inner class, so creating one directly needs an enclosing MyGoodsBean instance.
	 */
	public class GoodsItem {
		/**
		 * The phone is held as a String, so leading zeros and symbols are kept as given.
		 */
		private String acceptance_phone;
		private String car_length;
		private String car_type;
		/**
		 * Held as a long, like start_date below; it reads 0 when never set.
		 */
		private long create_date;
		private int creater;
		private String delivery_addr;
		private String delivery_full_addr;
		/**
		 * A double, so it is subject to floating-point rounding and reads 0.0 when never set.
		 */
		private double hope_price;
		private int id;
		private String image_url;
		private String note;
		private String pickup_addr;
		private String pickup_fulladdr;
		private long start_date;
		private String type;
		/**
		 * Weight and its type are both Strings, so any arithmetic needs parsing by the caller.
		 */
		private String weight;
		private String weight_type;
		/**
		 * Coordinates read 0.0 when unset, which looks the same as a real zero value.
		 */
		private double lat;
		private double lng;
		/**
		 * Kept as a String rather than a boolean, so callers compare text; null when never set.
		 */
		private String ispush;
		/**
		 * Reads 0 when never set; the getter and setter keep the underscore spelling of the field.
		 */
		private int order_id;
		
		
		public int getOrder_id() {
			return order_id;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
		public void setIspush(String ispush) {
			this.ispush = ispush;
		}
		public String getIspush() {
			return ispush;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getAcceptance_phone() {
			return acceptance_phone;
		}
		public void setAcceptance_phone(String acceptance_phone) {
			this.acceptance_phone = acceptance_phone;
		}
		public String getCar_length() {
			return car_length;
		}
		public void setCar_length(String car_length) {
			this.car_length = car_length;
		}
		public String getCar_type() {
			return car_type;
		}
		public void setCar_type(String car_type) {
			this.car_type = car_type;
		}
		public int getCreater() {
			return creater;
		}
		public void setCreater(int creater) {
			this.creater = creater;
		}
		public String getDelivery_addr() {
			return delivery_addr;
		}
		public void setDelivery_addr(String delivery_addr) {
			this.delivery_addr = delivery_addr;
		}
		public String getDelivery_full_addr() {
			return delivery_full_addr;
		}
		public void setDelivery_full_addr(String delivery_full_addr) {
			this.delivery_full_addr = delivery_full_addr;
		}
		public double getHope_price() {
			return hope_price;
		}
		public void setHope_price(double hope_price) {
			this.hope_price = hope_price;
		}
		public String getImage_url() {
			return image_url;
		}
		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}
		public String getNote() {
			return note;
		}
		public void setNote(String note) {
			this.note = note;
		}
		public String getPickup_addr() {
			return pickup_addr;
		}
		public void setPickup_addr(String pickup_addr) {
			this.pickup_addr = pickup_addr;
		}
		public String getPickup_fulladdr() {
			return pickup_fulladdr;
		}
		public void setPickup_fulladdr(String pickup_fulladdr) {
			this.pickup_fulladdr = pickup_fulladdr;
		}
		public long getStart_date() {
			return start_date;
		}
		public void setStart_date(long start_date) {
			this.start_date = start_date;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getWeight() {
			return weight;
		}
		public void setWeight(String weight) {
			this.weight = weight;
		}
		public long getCreate_date() {
			return create_date;
		}
		public void setCreate_date(long create_date) {
			this.create_date = create_date;
		}
		public String getWeight_type() {
			return weight_type;
		}
		public void setWeight_type(String weight_type) {
			this.weight_type = weight_type;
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
		
		
	}
	
}
