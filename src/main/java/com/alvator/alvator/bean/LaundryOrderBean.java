/*
 * One order of the current orders list in BannerInfo. order_id has a getter but no setter, so
 * other code can read it but not assign it.
 */
package com.alvator.alvator.bean;

public class LaundryOrderBean {

	private int order_id;
	private String order_sn;
	private String order_type;
	private int order_status;

	public int getOrder_id() {

		return order_id;
	}

	public String getOrder_sn() {

		return order_sn;
	}

	public void setOrder_sn(String order_sn) {

		this.order_sn = order_sn;
	}

	public String getOrder_type() {

		return order_type;
	}

	public void setOrder_type(String order_type) {

		this.order_type = order_type;
	}

	public int getOrder_status() {

		return order_status;
	}

	public void setOrder_status(int order_status) {

		this.order_status = order_status;
	}
}
