/*
 * Holds one page of items as plain data. The outer object carries an int suc and a Page. The Page
 * carries the item list, a size and a last-page flag, and each QiangdanItem carries ids, a status,
 * driver and vehicle details, a price, a creation time and a coordinate pair. Every method reads
 * or writes one field only. Unlike ViewDriverBean, none of these classes implements Serializable.
 * Page and QiangdanItem are inner classes, so each needs an enclosing ViewQiangdanBean to be
 * created.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

public class ViewQiangdanBean {
	
	private Page page;
	private int suc;
	
	public Page getPage() {
		return page;
	}
	public void setPage(Page page) {
		this.page = page;
	}
	public int getSuc() {
		return suc;
	}
	public void setSuc(int suc) {
		this.suc = suc;
	}
	
	/**
	 * This Page keeps no total counts, only size, and size is never checked against the length of
	 * content.
	 */
	public class Page{
		private ArrayList<QiangdanItem> content;
		private boolean last;
		private int size;
		
		public ArrayList<QiangdanItem> getContent() {
			return content;
		}
		public void setContent(ArrayList<QiangdanItem> content) {
			this.content = content;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		/**
		 * As in ViewDriverBean.Page, the field last is exposed as the bean property lastPage.
		 */
		public boolean isLastPage() {
			return last;
		}
		public void setLastPage(boolean lastPage) {
			last = lastPage;
		}
		
	}
	
	public class QiangdanItem{
    	private int rushId;
        private String car_image;
        private String car_no;
        private String name;
        private int status;
        private String phone;
        private String point_name;
        /**
         * driverPrice is held as a String, so any arithmetic or comparison must parse it first; it
         * is null if never set.
         */
        private String driverPrice;
        private int driverId;
        private String car_length;
        private String car_type;
        /**
         * create_date is a long, unlike the int ids and status fields, so values beyond the int
         * range fit without loss.
         */
        private long create_date;
        private double lat;
        private double lng;
        /**
         * userLevel, user_status and car_status match the same-named int fields of
         * ViewDriverBean.Driver, so values can be copied across one to one.
         */
        private int userLevel;
        private int user_status;
        private int car_status;

        public void setDriverPrice(String driverPrice) {
            this.driverPrice = driverPrice;
        }

        public String getDriverPrice() {
            return driverPrice;
        }

        public void setCar_status(int car_status) {
            this.car_status = car_status;
        }

        public int getCar_status() {
            return car_status;
        }

        public void setUser_status(int user_status) {
            this.user_status = user_status;
        }

        public int getUser_status() {
            return user_status;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        public int getUserLevel() {
            return userLevel;
        }

    	public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
	
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public int getRushId() {
			return rushId;
		}
		public void setRushId(int rushId) {
			this.rushId = rushId;
		}
		public int getDriverId() {
			return driverId;
		}
		public void setDriverId(int driverId) {
			this.driverId = driverId;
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
		public String getCar_no() {
			return car_no;
		}
		public void setCar_no(String car_no) {
			this.car_no = car_no;
		}
		public String getCar_length() {
			return car_length;
		}
		public void setCar_length(String car_length) {
			this.car_length = car_length;
		}
		public long getCreate_date() {
			return create_date;
		}
		public void setCreate_date(long create_date) {
			this.create_date = create_date;
		}
		public String getPoint_name() {
			return point_name;
		}
		public void setPoint_name(String point_name) {
			this.point_name = point_name;
		}
		public double getLat() {
			return lat;
		}
		public void setLat(double lat) {
			this.lat = lat;
		}
		public String getCar_type() {
			return car_type;
		}
		public void setCar_type(String car_type) {
			this.car_type = car_type;
		}
        
    }
}
