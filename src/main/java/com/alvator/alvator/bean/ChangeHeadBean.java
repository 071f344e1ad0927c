/*
 * Server answer whose data holds a single face value, the same field that LoginBean's data
 * carries.
 */
package com.alvator.alvator.bean;

public class ChangeHeadBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private String face;

		public String getFace() {

			return face;
		}

		public void setFace(String face) {

			this.face = face;
		}
	}
}
