/*
 * Server answer whose data holds a list of schools; each school carries only its name, with no id
 * or location fields.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class LocationBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private List<SchoolBean> school;

		public List<SchoolBean> getSchool() {

			return school;
		}

		public void setSchool(List<SchoolBean> school) {

			this.school = school;
		}

		public static class SchoolBean {

			private String name;

			public String getName() {

				return name;
			}

			public void setName(String name) {

				this.name = name;
			}
		}
	}
}
