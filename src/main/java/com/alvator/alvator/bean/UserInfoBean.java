package com.alvator.alvator.bean;

public class UserInfoBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	/**
	 * obligation, wash and coupon are the counts of orders to pay, orders in progress and
	 * coupons, kept as Strings as the session stores them.
	 */
	public static class DataBean {

		private String uid;
		private String nickname;
		private String head;
		private String obligation;
		private String wash;
		private String coupon;

		public String getUid() {

			return uid;
		}

		public void setUid(String uid) {

			this.uid = uid;
		}

		public String getNickname() {

			return nickname;
		}

		public void setNickname(String nickname) {

			this.nickname = nickname;
		}

		public String getHead() {

			return head;
		}

		public void setHead(String head) {

			this.head = head;
		}

		public String getObligation() {

			return obligation;
		}

		public void setObligation(String obligation) {

			this.obligation = obligation;
		}

		public String getWash() {

			return wash;
		}

		public void setWash(String wash) {

			this.wash = wash;
		}

		public String getCoupon() {

			return coupon;
		}

		public void setCoupon(String coupon) {

			this.coupon = coupon;
		}
	}
}
