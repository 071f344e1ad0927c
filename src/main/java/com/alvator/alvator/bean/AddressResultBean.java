/*
 * Holds both the display name and the numeric id of each picked level, school, building and floor,
 * so one extra carries everything the picker chose.
 */
package com.alvator.alvator.bean;

import java.io.Serializable;

/**
 * The school, building and floor picked in the address picker, returned as an Intent extra.
 */
public class AddressResultBean implements Serializable {

	private String school;
	private String building;
	private String floor;
	/**
	 * The ids are ints here, while AddressDataBean keeps school_id, building_id and floor_id as
	 * Strings; an id never set reads 0.
	 */
	private int school_id;
	private int building_id;
	private int floor_id;

	public String getSchool() {

		return school;
	}

	public void setSchool(String school) {

		this.school = school;
	}

	public String getBuilding() {

		return building;
	}

	public void setBuilding(String building) {

		this.building = building;
	}

	public String getFloor() {

		return floor;
	}

	public void setFloor(String floor) {

		this.floor = floor;
	}

	public int getSchool_id() {

		return school_id;
	}

	public void setSchool_id(int school_id) {

		this.school_id = school_id;
	}

	public int getBuilding_id() {

		return building_id;
	}

	public void setBuilding_id(int building_id) {

		this.building_id = building_id;
	}

	public int getFloor_id() {

		return floor_id;
	}

	public void setFloor_id(int floor_id) {

		this.floor_id = floor_id;
	}
}
