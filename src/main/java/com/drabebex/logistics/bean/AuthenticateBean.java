/*
 * Plain holder for identity verification data, where every field sits in the nested Info and is
 * reached only through getters and setters.
 */
package com.drabebex.logistics.bean;

public class AuthenticateBean {
	private Info info;
	
	public Info getInfo() {
		return info;
	}
	public void setInfo(Info info) {
		this.info = info;
	}
	/**
	 * Info is a non-static inner class, so creating one directly needs an enclosing
	 * AuthenticateBean instance.
	 */
	public class Info {
		private int personStatus; //个人认证状态
		//个人认证状态下
		private String name; //真实名
		private String IdNo; //身份证号
		private String idImage; //身份证图片url
		//公司认证状态下
		private String companyName;//公司名
		private int companyStatus;//公司认证审核状态
		private String zhizhao;//营业执照图片url
		
		public int getPersonStatus() {
			return personStatus;
		}
		public void setPersonStatus(int personStatus) {
			this.personStatus = personStatus;
		}
		public String getCompanyName() {
			return companyName;
		}
		public void setCompanyName(String companyName) {
			this.companyName = companyName;
		}
		public String getZhizhao() {
			return zhizhao;
		}
		public void setZhizhao(String zhizhao) {
			this.zhizhao = zhizhao;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getCompanyStatus() {
			return companyStatus;
		}
		public void setCompanyStatus(int companyStatus) {
			this.companyStatus = companyStatus;
		}
		public String getIdImage() {
			return idImage;
		}
		public void setIdImage(String idImage) {
			this.idImage = idImage;
		}
		public String getIdNo() {
			return IdNo;
		}
		
		/**
		 * The parameter differs from the field only in the case of its first letter, so this
		 * unqualified assignment writes the field.
		 */
		public void setIdNo(String idNo) {
			IdNo = idNo;
		}
		
	}
}
