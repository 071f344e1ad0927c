package com.alvator.alvator.bean;

/**
 * Built by the address picker, one per floor of a building; floorId counts from 1.
 */
public class FloorBean {

	private String floor;
	private int floorId;
	private boolean isSelect;

	public String getFloor() {

		return floor;
	}

	public void setFloor(String floor) {

		this.floor = floor;
	}

	public int getFloorId() {

		return floorId;
	}

	public void setFloorId(int floorId) {

		this.floorId = floorId;
	}

	public boolean isSelect() {

		return isSelect;
	}

	public void setSelect(boolean select) {

		isSelect = select;
	}
}
