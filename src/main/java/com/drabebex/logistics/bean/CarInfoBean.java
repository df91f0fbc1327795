/*
 * Plain holder for one driver record: name, image, finished count, evaluation, member points, a
 * position name with distance and GPS time, a fav value, and an inner Car with the truck details.
 * It has only getters and setters, no logic.
 */
package com.drabebex.logistics.bean;

/**
 * A driver and his truck (car/info).
 */
public class CarInfoBean {

	private String name;
	private String imageUrl;
	/**
	 * Count kept as an int, unlike several numeric-looking fields below that are strings.
	 */
	private int finishCount;
	private String evaluation;
	private int memPoint;
	private String pointName;
	/**
	 * A String rather than a number, so any formatting comes from whoever fills it.
	 */
	private String distance;
	/**
	 * A long time value. Nothing here fixes its unit.
	 */
	private long gpsTime;
	private int fav;
	private Car car;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getFinishCount() {
		return finishCount;
	}

	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}

	public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

	public int getMemPoint() {
		return memPoint;
	}

	public void setMemPoint(int memPoint) {
		this.memPoint = memPoint;
	}

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public long getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(long gpsTime) {
		this.gpsTime = gpsTime;
	}

	public int getFav() {
		return fav;
	}

	public void setFav(int fav) {
		this.fav = fav;
	}

	public Car getCar() {
		return car;
	}

	public void setCar(Car car) {
		this.car = car;
	}

	/**
	 * Car is a non-static inner class, so each instance holds a reference to an enclosing
	 * CarInfoBean.
	 */
	public class Car {

		private String carNo;
		private String carPhone;
		private String carType;
		/**
		 * Kept as a String, like weight, so any unit text is added by the code that displays it.
		 */
		private String carLength;
		private String weight;
		private String carImage;
		/**
		 * Second image reference kept beside carImage. Both are plain strings with no checks.
		 */
		private String scalingCarImage;

		public String getCarNo() {
			return carNo;
		}

		public void setCarNo(String carNo) {
			this.carNo = carNo;
		}

		public String getCarPhone() {
			return carPhone;
		}

		public void setCarPhone(String carPhone) {
			this.carPhone = carPhone;
		}

		public String getCarType() {
			return carType;
		}

		public void setCarType(String carType) {
			this.carType = carType;
		}

		public String getCarLength() {
			return carLength;
		}

		public void setCarLength(String carLength) {
			this.carLength = carLength;
		}

		public String getWeight() {
			return weight;
		}

		public void setWeight(String weight) {
			this.weight = weight;
		}

		public String getCarImage() {
			return carImage;
		}

		public void setCarImage(String carImage) {
			this.carImage = carImage;
		}

		public String getScalingCarImage() {
			return scalingCarImage;
		}

		public void setScalingCarImage(String scalingCarImage) {
			this.scalingCarImage = scalingCarImage;
		}
	}
}
