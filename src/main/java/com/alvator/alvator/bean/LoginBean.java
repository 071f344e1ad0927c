/*
 * Sign-in answer whose data carries the session token together with the user's face, nickname and
 * uid.
 */
package com.alvator.alvator.bean;

public class LoginBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	/**
	 * identifying is the session token that later requests send.
	 */
	public static class DataBean {

		private String identifying;
		private String face;
		private String nickname;
		/**
		 * uid is kept as text, not as a number, unlike the int ids of the order beans.
		 */
		private String uid;

		public String getIdentifying() {

			return identifying;
		}

		public void setIdentifying(String identifying) {

			this.identifying = identifying;
		}

		public String getFace() {

			return face;
		}

		public void setFace(String face) {

			this.face = face;
		}

		public String getNickname() {

			return nickname;
		}

		public void setNickname(String nickname) {

			this.nickname = nickname;
		}

		public String getUid() {

			return uid;
		}

		public void setUid(String uid) {

			this.uid = uid;
		}
	}
}
