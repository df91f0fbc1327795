/*
 * Holds the detail of one order: the order itself, a GPS point, counts and flags, a finish date
 * and four lists of Eva ratings. Each nested class is a non-static inner class, so building one
 * directly needs an enclosing OrderInfoBean. Every field is reached only through getters and
 * setters, and unset fields keep Java defaults: null for Strings and lists, 0 for ints and
 * doubles.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

public class OrderInfoBean {
	private OrderInfo order;
	/**
	 * Plain int; reads 0 when never set, with no range checks.
	 */
	private int rushCount;
	/**
	 * Despite the is prefix this is an int, not a boolean, so callers compare numbers.
	 */
	private int isEva;
	/**
	 * Four separate lists of the same Eva type; any of them is null until its setter runs.
	 */
	private ArrayList<Eva> eva1;
	private ArrayList<Eva> eva2;
	private ArrayList<Eva> myeva1;
	private ArrayList<Eva> myeva2;
	/**
	 * Kept as a String, while OrderInfo.start_date is a long, so the two dates need different
	 * handling.
	 */
	private String finishDate;
	private int isMyEva;
	private GPS gps;
	
	public void setGps(GPS gps) {
		this.gps = gps;
	}
	public GPS getGps() {
		return gps;
	}
	public void setIsMyEva(int isMyEva) {
		this.isMyEva = isMyEva;
	}
	public int getIsMyEva() {
		return isMyEva;
	}
	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
	public String getFinishDate() {
		return finishDate;
	}
	
	/**
	 * Setters store the given list object itself, so later changes by the caller show through the
	 * getters.
	 */
	public void setMyeva1(ArrayList<Eva> myeva1) {
		this.myeva1 = myeva1;
	}
	public ArrayList<Eva> getMyeva1() {
		return myeva1;
	}
	
	public void setMyeva2(ArrayList<Eva> myeva2) {
		this.myeva2 = myeva2;
	}
	public ArrayList<Eva> getMyeva2() {
		return myeva2;
	}
	
	public int getIsEva() {
		return isEva;
	}
	public void setIsEva(int isEva) {
		this.isEva = isEva;
	}
	public ArrayList<Eva> getEva1() {
		return eva1;
	}
	public void setEva1(ArrayList<Eva> eva1) {
		this.eva1 = eva1;
	}
	public ArrayList<Eva> getEva2() {
		return eva2;
	}
	public void setEva2(ArrayList<Eva> eva2) {
		this.eva2 = eva2;
	}
	public int getRushCount() {
		return rushCount;
	}
	public void setRushCount(int rushCount) {
		this.rushCount = rushCount;
	}
	public OrderInfo getOrder() {
		return order;
	}
	public void setOrder(OrderInfo order) {
		this.order = order;
	}

	/**
	 * The level is an int with no bounds check, so any value set is kept.
	 */
	public class Eva {
		private int level;
		private int id;
		private String content;
		public void setLevel(int level) {
			this.level = level;
		}
		public int getLevel() {
			return level;
		}
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
	}
	
	/**
	 * Order fields keep the underscore spelling used by their getters and setters, for example
	 * getPay_way and getDelivery_full_addr.
	 */
	public class OrderInfo {
		
		private int id;
		
		private String note;
		
		private String image_url;
		
		/**
		 * The cargo owner and driver are held as int ids, while their phones are separate Strings.
		 */
		private int cargo_owner;
		
		private int driver;
		
		/**
		 * Plain int status with no checks; reads 0 when never set.
		 */
		private int status;
		
		private String car_type;
		
		private String scaling_image;
		
		private String car_length;

		/**
		 * Both prices are doubles, so they carry floating-point rounding and read 0.0 when never
		 * set.
		 */
		private double price;
		private double hope_price;
		private String pickup_addr;
		private String delivery_addr;
		private String acceptance_phone;
		private String driver_phone;
		private String type;
		/**
		 * Payment way is an int code; its values are not checked here.
		 */
		private int pay_way;
		
		private String weight;
		
		/**
		 * A second weight String alongside weight; the two are stored and read independently.
		 */
		private String weight1;
		private String pickup_fulladdr;
		private String delivery_full_addr;
		/**
		 * Held as a long; reads 0 when never set.
		 */
		private long start_date;
		/**
		 * Two separate code Strings, each with its own getter and setter.
		 */
		private String receiving_code;
		private String code;
		public void setScaling_image(String scaling_image) {
			this.scaling_image = scaling_image;
		}
		public String getScaling_image() {
			return scaling_image;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getCode() {
			return code;
		}
		public void setReceiving_code(String receiving_code) {
			this.receiving_code = receiving_code;
		}
		public String getReceiving_code() {
			return receiving_code;
		}
		
		public void setDelivery_addr(String delivery_addr) {
			this.delivery_addr = delivery_addr;
		}
		public String getDelivery_addr() {
			return delivery_addr;
		}
		public void setPickup_addr(String pickup_addr) {
			this.pickup_addr = pickup_addr;
		}
		public String getPickup_addr() {
			return pickup_addr;
		}
		public void setHope_price(double hope_price) {
			this.hope_price = hope_price;
		}
		public double getHope_price() {
			return hope_price;
		}
		public int getPay_way() {
			return pay_way;
		}
		public void setPay_way(int pay_way) {
			this.pay_way = pay_way;
		}
		public String getWeight1() {
			return weight1;
		}
		public void setWeight1(String weight1) {
			this.weight1 = weight1;
		}
		public void setDriver_phone(String driver_phone) {
			this.driver_phone = driver_phone;
		}
		public String getDriver_phone() {
			return driver_phone;
		}
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public long getStart_date() {
			return start_date;
		}
		public void setStart_date(long start_date) {
			this.start_date = start_date;
		}
		public void setDelivery_full_addr(String delivery_full_addr) {
			this.delivery_full_addr = delivery_full_addr;
		}
		public String getDelivery_full_addr() {
			return delivery_full_addr;
		}
		public void setPickup_fulladdr(String pickup_fulladdr) {
			this.pickup_fulladdr = pickup_fulladdr;
		}
		public String getPickup_fulladdr() {
			return pickup_fulladdr;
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
		public String getNote() {
			return note;
		}
		public void setNote(String note) {
			this.note = note;
		}
		public String getImage_url() {
			return image_url;
		}
		public void setImage_url(String image_url) {
			this.image_url = image_url;
		}
		public String getCar_type() {
			return car_type;
		}
		public void setCar_type(String car_type) {
			this.car_type = car_type;
		}
		public String getCar_length() {
			return car_length;
		}
		public void setCar_length(String car_length) {
			this.car_length = car_length;
		}
		public String getAcceptance_phone() {
			return acceptance_phone;
		}
		public void setAcceptance_phone(String acceptance_phone) {
			this.acceptance_phone = acceptance_phone;
		}
		public double getPrice() {
			return price;
		}
		public void setPrice(double price) {
			this.price = price;
		}
		public int getCargo_owner() {
			return cargo_owner;
		}
		public void setCargo_owner(int cargo_owner) {
			this.cargo_owner = cargo_owner;
		}
		public int getDriver() {
			return driver;
		}
		public void setDriver(int driver) {
			this.driver = driver;
		}
		
	}
	

	/**
	 * Single location point with coordinates, a name, a creator id and a long creation date; lat
	 * and lng read 0.0 when unset.
	 */
	public class GPS {
		private int id;
		private long create_date;
		private int creater;
		private double lat;
		private double lng;
		private String point_name;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public long getCreate_date() {
			return create_date;
		}
		public void setCreate_date(long create_date) {
			this.create_date = create_date;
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
		public String getPoint_name() {
			return point_name;
		}
		public void setPoint_name(String point_name) {
			this.point_name = point_name;
		}
		
	}
}
