/*
 * One goods line of an order with its name, image source and price description text. quantity and
 * number carry the same names as in LoadGoodsBean, which reads them as pieces and times added.
 * allow_update is an int flag whose values this class does not restrict.
 */
package com.alvator.alvator.bean;

public class OrderGoodsBean {

	private String name;
	private String src;
	private String price_description;
	private int quantity;
	private int number;
	private int allow_update;

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public String getSrc() {

		return src;
	}

	public void setSrc(String src) {

		this.src = src;
	}

	public String getPrice_description() {

		return price_description;
	}

	public void setPrice_description(String price_description) {

		this.price_description = price_description;
	}

	public int getQuantity() {

		return quantity;
	}

	public void setQuantity(int quantity) {

		this.quantity = quantity;
	}

	public int getNumber() {

		return number;
	}

	public void setNumber(int number) {

		this.number = number;
	}

	public int getAllow_update() {

		return allow_update;
	}

	public void setAllow_update(int allow_update) {

		this.allow_update = allow_update;
	}
}
