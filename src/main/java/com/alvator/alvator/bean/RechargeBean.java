/*
 * Wraps a recharge answer whose data holds one int, order_id; an id that was never set reads as 0.
 */
package com.alvator.alvator.bean;

public class RechargeBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private int order_id;

		public int getOrder_id() {

			return order_id;
		}

		public void setOrder_id(int order_id) {

			this.order_id = order_id;
		}
	}
}
