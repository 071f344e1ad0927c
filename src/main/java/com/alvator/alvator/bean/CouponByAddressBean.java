/*
 * Response whose data section holds a coupon total as text, a list of site info entries and a list
 * of user coupons. Every field is null until its setter is called.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class CouponByAddressBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		/**
		 * The total is kept as a String rather than a number, so callers must parse it before
		 * doing arithmetic.
		 */
		private String coupons_total;
		private List<SiteInfoBean> site_info;
		private List<OrderCouponBean> user_coupons;

		public String getCoupons_total() {

			return coupons_total;
		}

		public void setCoupons_total(String coupons_total) {

			this.coupons_total = coupons_total;
		}

		public List<OrderCouponBean> getUser_coupons() {

			return user_coupons;
		}

		public void setUser_coupons(List<OrderCouponBean> user_coupons) {

			this.user_coupons = user_coupons;
		}

		public List<SiteInfoBean> getSite_info() {

			return site_info;
		}

		public void setSite_info(List<SiteInfoBean> site_info) {

			this.site_info = site_info;
		}

	}
}
