package com.alvator.alvator.bean;

public class UserTakeOrderBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	/**
	 * pay_amount is a String; a positive number means the order still has to be paid.
	 */
	public static class DataBean {

		private int order_id;
		private String pay_amount;

		public int getOrder_id() {

			return order_id;
		}

		public void setOrder_id(int order_id) {

			this.order_id = order_id;
		}

		public String getPay_amount() {

			return pay_amount;
		}

		public void setPay_amount(String pay_amount) {

			this.pay_amount = pay_amount;
		}
	}
}
