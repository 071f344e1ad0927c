/*
 * One attention group of an order: a category id and name with its images. cid is an int here,
 * while GoodsPhotoBean keeps its cid as a String.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class OrderAttention {

	private int cid;
	private String cname;
	private List<OrderImgBean> attention_img;

	public int getCid() {

		return cid;
	}

	public void setCid(int cid) {

		this.cid = cid;
	}

	public String getCname() {

		return cname;
	}

	public void setCname(String cname) {

		this.cname = cname;
	}

	public List<OrderImgBean> getAttention_img() {

		return attention_img;
	}

	public void setAttention_img(List<OrderImgBean> attention_img) {

		this.attention_img = attention_img;
	}
}
