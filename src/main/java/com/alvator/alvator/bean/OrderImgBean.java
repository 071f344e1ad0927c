/*
 * One image of an order's attention list: its numeric id and its URL kept as text.
 */
package com.alvator.alvator.bean;

public class OrderImgBean {

	private int img_id;
	private String img_url;

	public int getImg_id() {

		return img_id;
	}

	public void setImg_id(int img_id) {

		this.img_id = img_id;
	}

	public String getImg_url() {

		return img_url;
	}

	public void setImg_url(String img_url) {

		this.img_url = img_url;
	}
}
