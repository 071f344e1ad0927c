package com.alvator.alvator.bean;

/**
 * One city chip of the city list; the select flag is screen state.
 */
public class OpenCityBean {

	private String cityName;
	private boolean isSelect;

	public String getCityName() {

		return cityName;
	}

	public void setCityName(String cityName) {

		this.cityName = cityName;
	}

	public boolean isSelect() {

		return isSelect;
	}

	public void setSelect(boolean select) {

		isSelect = select;
	}
}
