package com.alvator.alvator.bean;

/**
 * price is a String holding a number. The select flag is screen state, not server data.
 */
public class OrderCouponBean {

	private int id;
	private String price;
	private boolean isSelect;

	public int getId() {

		return id;
	}

	public void setId(int id) {

		this.id = id;
	}

	public String getPrice() {

		return price;
	}

	public void setPrice(String price) {

		this.price = price;
	}

	public boolean isSelect() {

		return isSelect;
	}

	public void setSelect(boolean select) {

		isSelect = select;
	}
}
