package com.alvator.alvator.bean;

import java.util.List;

/**
 * The user's addresses; data stays null until set.
 */
public class AddressBean extends BaseBean {

	private List<AddressDataBean> data;

	public List<AddressDataBean> getData() {

		return data;
	}

	public void setData(List<AddressDataBean> data) {

		this.data = data;
	}
}
