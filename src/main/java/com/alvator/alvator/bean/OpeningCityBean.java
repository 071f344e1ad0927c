package com.alvator.alvator.bean;

import java.util.List;

/**
 * data lists the names of the cities served.
 */
public class OpeningCityBean extends BaseBean {

	private List<String> data;

	public List<String> getData() {

		return data;
	}

	public void setData(List<String> data) {

		this.data = data;
	}
}
