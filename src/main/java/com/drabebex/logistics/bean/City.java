/*
 * Serializable holder for one region record: an int cityCode and four name strings. It has getters
 * and setters only and no logic. Which fields are filled depends on the code that builds it.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;

/**
 * A province, city or area of the shipped region data.
 */
public class City implements Serializable {

	/**
	 * The only numeric field. The rest are plain strings.
	 */
	private int cityCode;
	private String city;
	private String province;
	private String cityName;
	private String areaName;

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
