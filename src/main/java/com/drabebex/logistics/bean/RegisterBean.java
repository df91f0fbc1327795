/*
 * Carries the signed-in user's fields beside the suc and mes strings of an answer;
 * LogisticsDBHelper stores userId, name, phone, status and point as the single userInfo row and
 * rebuilds a bean from it, leaving suc and mes null.
 */
package com.drabebex.logistics.bean;

/**
 * Answer of user/signIn, also the generic {"suc","mes"} answer; the stored user.
 */
public class RegisterBean {

	private String suc;
	private String mes;
	private int userId;
	private String name;
	private String phone;
	private int status;
	/**
	 * Point total that LogisticsDBHelper.updatePoint can later overwrite in the stored row.
	 */
	private int point;

	public String getSuc() {
		return suc;
	}

	public void setSuc(String suc) {
		this.suc = suc;
	}

	public String getMes() {
		return mes;
	}

	public void setMes(String mes) {
		this.mes = mes;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}
