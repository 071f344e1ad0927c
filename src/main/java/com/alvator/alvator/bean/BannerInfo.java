/*
 * Server answer whose data bundles four lists: banner images, categories with their price and
 * description texts, site entries and the user's current orders. The nested types are plain
 * holders whose field names are the keys of the answer's JSON, so renaming a field stops it from
 * receiving its value.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class BannerInfo extends BaseBean {

	/**
	 * Null until set, or when the answer carries no data; check code and this field before reading
	 * the lists.
	 */
	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		/**
		 * Each of the four lists is null rather than empty when its key is missing from the
		 * answer, so check each one before iterating.
		 */
		private List<BannerBean> banner;
		private List<CategoryBean> category;
		private List<SiteInfoBean> site;
		private List<LaundryOrderBean> order;

		public List<BannerBean> getBanner() {

			return banner;
		}

		public void setBanner(List<BannerBean> banner) {

			this.banner = banner;
		}

		public List<CategoryBean> getCategory() {

			return category;
		}

		public void setCategory(List<CategoryBean> category) {

			this.category = category;
		}

		public List<SiteInfoBean> getSite() {

			return site;
		}

		public void setSite(List<SiteInfoBean> site) {

			this.site = site;
		}

		/**
		 * The signed-in user's current orders; empty when signed out.
		 */
		public List<LaundryOrderBean> getOrder() {

			return order;
		}

		public void setOrder(List<LaundryOrderBean> order) {

			this.order = order;
		}

		/**
		 * Holds a single value, src, the image location of one banner.
		 */
		public static class BannerBean {

			private String src;

			public String getSrc() {

				return src;
			}

			public void setSrc(String src) {

				this.src = src;
			}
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
			/**
			 * preheat is a plain int; this class puts no range on its values.
			 */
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
