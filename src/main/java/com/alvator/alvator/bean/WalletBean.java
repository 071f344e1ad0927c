package com.alvator.alvator.bean;

/**
 * The wallet: data.blance is the balance as the server formats it.
 */
public class WalletBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public static class DataBean {

		private String blance;

		public String getBlance() {

			return blance;
		}
	}
}
