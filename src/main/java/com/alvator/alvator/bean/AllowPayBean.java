package com.alvator.alvator.bean;

public class AllowPayBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	/**
	 * pay_result is the payment string handed to the pay SDK: an order string for Alipay, a JSON
	 * object for WeChat.
	 */
	public static class DataBean {

		private boolean allow_pay;
		private String pay_result;

		public boolean isAllow_pay() {

			return allow_pay;
		}

		public void setAllow_pay(boolean allow_pay) {

			this.allow_pay = allow_pay;
		}

		public String getPay_result() {

			return pay_result;
		}

		public void setPay_result(String pay_result) {

			this.pay_result = pay_result;
		}
	}
}
