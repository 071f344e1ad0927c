package com.alvator.alvator.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data is a list of coupons, not a single object.
 */
public class CouponBean extends BaseBean {

	private List<DataBean> data;

	public List<DataBean> getData() {

		return data;
	}

	public void setData(List<DataBean> data) {

		this.data = data;
	}

	/**
	 * Serializable because the coupon screen returns the chosen coupon as an Intent extra.
	 * id and price are Strings; recode is 1 usable, 0 not usable, 2 expired, 3 used.
	 */
	public static class DataBean implements Serializable {

		private String id;
		private String name;
		private String price;
		private String create_time;
		private String school_ids;
		private String type;
		private int recode;

		public String getId() {

			return id;
		}

		public void setId(String id) {

			this.id = id;
		}

		public String getName() {

			return name;
		}

		public void setName(String name) {

			this.name = name;
		}

		public String getPrice() {

			return price;
		}

		public void setPrice(String price) {

			this.price = price;
		}

		public String getCreate_time() {

			return create_time;
		}

		public void setCreate_time(String create_time) {

			this.create_time = create_time;
		}

		public String getSchool_ids() {

			return school_ids;
		}

		public void setSchool_ids(String school_ids) {

			this.school_ids = school_ids;
		}

		public String getType() {

			return type;
		}

		public void setType(String type) {

			this.type = type;
		}

		public int getRecode() {

			return recode;
		}

		public void setRecode(int recode) {

			this.recode = recode;
		}
	}
}
