package com.alvator.alvator.bean;

/**
 * One goods entry of the goods JSON array sent with a new order: quantity is the number of
 * pieces, number the number of times the goods was added.
 */
public class LoadGoodsBean {

	private String goods_id;
	private int quantity;
	private int number;

	public LoadGoodsBean(String goods_id, int quantity, int number) {

		this.goods_id = goods_id;
		this.quantity = quantity;
		this.number = number;
	}

	public String getGoods_id() {

		return goods_id;
	}

	public void setGoods_id(String goods_id) {

		this.goods_id = goods_id;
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
}
