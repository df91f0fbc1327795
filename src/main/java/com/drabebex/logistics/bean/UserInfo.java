/*
 * Serializable holder of user profile data; every field is a String or an int, so Java
 * serialization can write the whole object.
 */
package com.drabebex.logistics.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private String phone; // 手机号
	/**
	 * Role kept as an int code, with no check on its range.
	 */
	private int status; // 登陆角色
	/**
	 * Int result value set and read unchanged; 0 when never set.
	 */
	private int suc;
	private String name; //昵称
	private int finishCount; //完单
	/**
	 * Points are an int, so they read 0 when never set.
	 */
	private int memPoint; //会员积分
	/**
	 * An int, not a boolean, so callers compare it as a number.
	 */
	private int haveMessage; //有无消息
	/**
	 * The evaluation is a String, while the counts and points beside it are ints.
	 */
	private String evaluation; //评价登陆角色
	/**
	 * Company and personal verification states are separate ints, read and set on their own.
	 */
	private int companyStatus;//登陆角色是否进行公司认证
	private String image; //登陆人头像url
	/**
	 * An int level code rather than a boolean.
	 */
	private int userLevel; //登陆角色是否是金牌用户
	private String companyName; //登陆人的公司
	private int personStatus; //个人认证状态
public int getPersonStatus() {
		return personStatus;
	}

	public void setPersonStatus(int personStatus) {
		this.personStatus = personStatus;
	}

public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getCompanyStatus() {
		return companyStatus;
	}

	public void setCompanyStatus(int companyStatus) {
		this.companyStatus = companyStatus;
	}

public String getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(String evaluation) {
		this.evaluation = evaluation;
	}

public int getHaveMessage() {
		return haveMessage;
	}

	public void setHaveMessage(int haveMessage) {
		this.haveMessage = haveMessage;
	}

public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

public int getSuc() {
	return suc;
}

public void setSuc(int suc) {
	this.suc = suc;
}

public String getPhone() {
	return phone;
}

public void setPhone(String phone) {
	this.phone = phone;
}

	public int getFinishCount() {
		return finishCount;
	}

	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMemPoint() {
		return memPoint;
	}

	public void setMemPoint(int memPoint) {
		this.memPoint = memPoint;
	}

}
