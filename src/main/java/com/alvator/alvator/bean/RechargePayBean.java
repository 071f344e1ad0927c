/*
 * Wraps a pay answer whose data holds pay_result as unparsed text; data stays null until setData
 * is called.
 */
package com.alvator.alvator.bean;

public class RechargePayBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private String pay_result;

		public String getPay_result() {

			return pay_result;
		}

		public void setPay_result(String pay_result) {

			this.pay_result = pay_result;
		}
	}
}
