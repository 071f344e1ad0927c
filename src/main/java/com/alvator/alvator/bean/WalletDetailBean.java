package com.alvator.alvator.bean;

import java.util.List;

/**
 * data is the list of wallet stream entries, not a single object.
 */
public class WalletDetailBean extends BaseBean {

	private List<DataBean> data;

	public List<DataBean> getData() {

		return data;
	}

	public void setData(List<DataBean> data) {

		this.data = data;
	}

	/**
	 * sign is "+" or "-"; it is shown in front of money.
	 */
	public static class DataBean {

		private String type;
		private String sign;
		private String money;
		private String desc;
		private String create_time;

		public String getType() {

			return type;
		}

		public void setType(String type) {

			this.type = type;
		}

		public String getSign() {

			return sign;
		}

		public void setSign(String sign) {

			this.sign = sign;
		}

		public String getMoney() {

			return money;
		}

		public void setMoney(String money) {

			this.money = money;
		}

		public String getDesc() {

			return desc;
		}

		public void setDesc(String desc) {

			this.desc = desc;
		}

		public String getCreate_time() {

			return create_time;
		}

		public void setCreate_time(String create_time) {

			this.create_time = create_time;
		}
	}
}
