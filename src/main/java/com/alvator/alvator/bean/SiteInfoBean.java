/*
 * One service site: detail text and the phone number that Home's dial action puts after "tel:".
 */
package com.alvator.alvator.bean;

public class SiteInfoBean {

	private String detail;
	private String phone;

	public String getDetail() {

		return detail;
	}

	public void setDetail(String detail) {

		this.detail = detail;
	}

	public String getPhone() {

		return phone;
	}

	public void setPhone(String phone) {

		this.phone = phone;
	}
}
