package com.alvator.alvator.bean;

public class SiteInfoBean {

	private String detail;

	public String getDetail() {

		return detail;
	}

	public void setDetail(String detail) {

		this.detail = detail;
	}
}
