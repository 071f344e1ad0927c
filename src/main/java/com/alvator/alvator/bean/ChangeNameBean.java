/*
 * Server answer whose data holds a single nickname value, the same field that LoginBean's data
 * carries.
 */
package com.alvator.alvator.bean;

public class ChangeNameBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private String nickname;

		public String getNickname() {

			return nickname;
		}

		public void setNickname(String nickname) {

			this.nickname = nickname;
		}
	}
}
