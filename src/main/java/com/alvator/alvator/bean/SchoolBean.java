package com.alvator.alvator.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable because the address screen hands the whole answer to the school, building and
 * floor picker as an Intent extra. data lists the schools; each school lists its buildings.
 */
public class SchoolBean extends BaseBean implements Serializable {

	private List<DataBeanX> data;

	public List<DataBeanX> getData() {

		return data;
	}

	public void setData(List<DataBeanX> data) {

		this.data = data;
	}

	/**
	 * id is a String holding a number. The select flag is screen state, not server data.
	 */
	public static class DataBeanX implements Serializable {

		private String id;
		private String school;
		private boolean isSelect;
		private List<DataBean> data;

		public String getId() {

			return id;
		}

		public void setId(String id) {

			this.id = id;
		}

		public String getSchool() {

			return school;
		}

		public void setSchool(String school) {

			this.school = school;
		}

		public boolean isSelect() {

			return isSelect;
		}

		public void setSelect(boolean select) {

			isSelect = select;
		}

		public List<DataBean> getData() {

			return data;
		}

		public void setData(List<DataBean> data) {

			this.data = data;
		}

		/**
		 * buildingid and topnum are Strings holding numbers; topnum is the number of
		 * floors. The select flag is screen state, not server data.
		 */
		public static class DataBean implements Serializable {

			private String buildingid;
			private String building;
			private String topnum;
			private boolean isSelect;

			public String getBuildingid() {

				return buildingid;
			}

			public void setBuildingid(String buildingid) {

				this.buildingid = buildingid;
			}

			public String getBuilding() {

				return building;
			}

			public void setBuilding(String building) {

				this.building = building;
			}

			public String getTopnum() {

				return topnum;
			}

			public void setTopnum(String topnum) {

				this.topnum = topnum;
			}

			public boolean isSelect() {

				return isSelect;
			}

			public void setSelect(boolean select) {

				isSelect = select;
			}
		}
	}
}
