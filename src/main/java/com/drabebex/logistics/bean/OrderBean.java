/*
 * Holds one page of pending orders together with an int status flag suc. The Page wraps the
 * OrderItem list and a last flag read through isLastPage; each OrderItem carries the order id,
 * pickup and delivery addresses, goods type, weight, car type, note, start date, an int status, a
 * name and a count named rushCount. Weight and start date stay strings, so no number or date
 * parsing happens here.
 */
package com.drabebex.logistics.bean;

import java.util.ArrayList;

/**
 * A page of pending orders (order/goodserPendingList).
 */
public class OrderBean {

	private int suc;
	private Page page;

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

	public class Page {

		private ArrayList<OrderItem> content;
		private boolean last;

		public ArrayList<OrderItem> getContent() {
			return content;
		}

		public void setContent(ArrayList<OrderItem> content) {
			this.content = content;
		}

		/**
		 * Exposes the field last under the name isLastPage; true means no later page exists, so
		 * paging can stop.
		 */
		public boolean isLastPage() {
			return last;
		}

		public void setLastPage(boolean last) {
			this.last = last;
		}
	}

	/**
	 * Inner class, so each OrderItem needs an enclosing OrderBean instance.
	 */
	public class OrderItem {

		private int orderId;
		private String pickupAddr;
		private String deliveryAddr;
		private String type;
		private String weight;
		private String carType;
		private String note;
		private String start_date;
		private int status;
		private String name;
		/**
		 * Kept as received; nothing here checks that the count is non-negative.
		 */
		private int rushCount;

		public int getOrderId() {
			return orderId;
		}

		public void setOrderId(int orderId) {
			this.orderId = orderId;
		}

		public String getPickupAddr() {
			return pickupAddr;
		}

		public void setPickupAddr(String pickupAddr) {
			this.pickupAddr = pickupAddr;
		}

		public String getDeliveryAddr() {
			return deliveryAddr;
		}

		public void setDeliveryAddr(String deliveryAddr) {
			this.deliveryAddr = deliveryAddr;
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

		public String getCarType() {
			return carType;
		}

		public void setCarType(String carType) {
			this.carType = carType;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getStart_date() {
			return start_date;
		}

		public void setStart_date(String start_date) {
			this.start_date = start_date;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getRushCount() {
			return rushCount;
		}

		public void setRushCount(int rushCount) {
			this.rushCount = rushCount;
		}
	}
}
