package com.alvator.alvator.bean;

import java.util.List;

public class BannerInfo extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private List<CategoryBean> category;

		public List<CategoryBean> getCategory() {

			return category;
		}

		public void setCategory(List<CategoryBean> category) {

			this.category = category;
		}

		/**
		 * price and discount are Strings; discount must parse as a number wherever price
		 * is not empty.
		 */
		public static class CategoryBean {

			private String name;
			private String src;
			private String price;
			private String discount;
			private String price_description;
			private String description;
			private int preheat;

			public String getName() {

				return name;
			}

			public void setName(String name) {

				this.name = name;
			}

			public String getSrc() {

				return src;
			}

			public void setSrc(String src) {

				this.src = src;
			}

			public String getPrice() {

				return price;
			}

			public void setPrice(String price) {

				this.price = price;
			}

			public String getDiscount() {

				return discount;
			}

			public void setDiscount(String discount) {

				this.discount = discount;
			}

			public String getPrice_description() {

				return price_description;
			}

			public void setPrice_description(String price_description) {

				this.price_description = price_description;
			}

			public String getDescription() {

				return description;
			}

			public void setDescription(String description) {

				this.description = description;
			}

			public int getPreheat() {

				return preheat;
			}

			public void setPreheat(int preheat) {

				this.preheat = preheat;
			}
		}
	}
}
