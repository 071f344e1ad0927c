package com.alvator.alvator.bean;

import java.util.List;

/**
 * data is the list of goods categories, one per goods page.
 */
public class GoodsInfoBean extends BaseBean {

	private List<DataBean> data;

	public List<DataBean> getData() {

		return data;
	}

	public void setData(List<DataBean> data) {

		this.data = data;
	}

	/**
	 * is_allow is 1 when goods of this category may go into the laundry bag, 0 otherwise.
	 */
	public static class DataBean {

		private int is_allow;
		private float shipping_fee;
		private String notice_content;
		private String description;
		private List<GoodsBean> goods;

		public int getIs_allow() {

			return is_allow;
		}

		public void setIs_allow(int is_allow) {

			this.is_allow = is_allow;
		}

		public float getShipping_fee() {

			return shipping_fee;
		}

		public void setShipping_fee(float shipping_fee) {

			this.shipping_fee = shipping_fee;
		}

		public String getNotice_content() {

			return notice_content;
		}

		public void setNotice_content(String notice_content) {

			this.notice_content = notice_content;
		}

		public String getDescription() {

			return description;
		}

		public void setDescription(String description) {

			this.description = description;
		}

		public List<GoodsBean> getGoods() {

			return goods;
		}

		public void setGoods(List<GoodsBean> goods) {

			this.goods = goods;
		}
	}
}
