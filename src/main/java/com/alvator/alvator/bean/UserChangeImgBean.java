/*
 * Response whose data is a list of OrderAttention entries rather than a single data object.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class UserChangeImgBean extends BaseBean {

	private List<OrderAttention> data;

	public List<OrderAttention> getData() {

		return data;
	}

	public void setData(List<OrderAttention> data) {

		this.data = data;
	}
}
