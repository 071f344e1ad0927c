package com.alvator.alvator.bean;

import java.io.Serializable;

/**
 * One address of the user. Serializable because the address list returns the chosen address
 * as an Intent extra. id and school_id are Strings holding numbers; isdefault is "1" for the
 * default address.
 */
public class AddressDataBean implements Serializable {

	private String id;
	private String linkman;
	private String mobile;
	private String school_id;
	private String detail;
	private String address;
	private String isdefault;

	public String getId() {

		return id;
	}

	public void setId(String id) {

		this.id = id;
	}

	public String getLinkman() {

		return linkman;
	}

	public void setLinkman(String linkman) {

		this.linkman = linkman;
	}

	public String getMobile() {

		return mobile;
	}

	public void setMobile(String mobile) {

		this.mobile = mobile;
	}

	public String getSchool_id() {

		return school_id;
	}

	public void setSchool_id(String school_id) {

		this.school_id = school_id;
	}

	public String getDetail() {

		return detail;
	}

	public void setDetail(String detail) {

		this.detail = detail;
	}

	public String getAddress() {

		return address;
	}

	public void setAddress(String address) {

		this.address = address;
	}

	public String getIsdefault() {

		return isdefault;
	}

	public void setIsdefault(String isdefault) {

		this.isdefault = isdefault;
	}
}
