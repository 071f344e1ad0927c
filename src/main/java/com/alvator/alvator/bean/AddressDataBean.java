package com.alvator.alvator.bean;

import java.io.Serializable;

/**
 * One address of the user. Serializable because the address list returns the chosen address
 * as an Intent extra. id, school_id, building_id and floor_id are Strings holding numbers;
 * detail is school, building and floor as text; isdefault is "1" for the default address.
 */
public class AddressDataBean implements Serializable {

	private String id;
	private String linkman;
	private String mobile;
	private String school_id;
	private String detail;
	private String address;
	private String isdefault;
	private String gender;
	private String building_id;
	private String floor_id;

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

	public String getGender() {

		return gender;
	}

	public void setGender(String gender) {

		this.gender = gender;
	}

	public String getBuilding_id() {

		return building_id;
	}

	public void setBuilding_id(String building_id) {

		this.building_id = building_id;
	}

	public String getFloor_id() {

		return floor_id;
	}

	public void setFloor_id(String floor_id) {

		this.floor_id = floor_id;
	}
}
