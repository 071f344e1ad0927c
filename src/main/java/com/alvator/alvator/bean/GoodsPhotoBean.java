package com.alvator.alvator.bean;

import com.alvator.alvator.photopicker.ImgBean;
import java.util.List;

/**
 * One photo group of the order screen, built per goods type. imgBeans stays null until photos
 * are picked.
 */
public class GoodsPhotoBean {

	private String name;
	private String cid;
	private int type;
	private List<ImgBean> imgBeans;

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public String getCid() {

		return cid;
	}

	public void setCid(String cid) {

		this.cid = cid;
	}

	public int getType() {

		return type;
	}

	public void setType(int type) {

		this.type = type;
	}

	public List<ImgBean> getImgBeans() {

		return imgBeans;
	}

	public void setImgBeans(List<ImgBean> imgBeans) {

		this.imgBeans = imgBeans;
	}
}
