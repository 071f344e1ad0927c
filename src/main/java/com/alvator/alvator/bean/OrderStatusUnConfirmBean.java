/*
 * Carries the data part of an order-status answer: the single order header, contact addresses,
 * goods, attention notes, entries judged unfit and remaining images. Every class here only stores
 * and returns values, with no checks or conversions. Amounts and times therefore reach callers as
 * the text the answer held. Callers walk from getData down to the nested objects and lists.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class OrderStatusUnConfirmBean extends BaseBean {

	/**
	 * Null until setData runs, so callers must check it before reaching any nested value.
	 */
	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	/**
	 * Every list may be null when the order has no such entries.
	 */
	public static class DataBean {

		/**
		 * The only single object in DataBean; every other field is a list.
		 */
		private OrderInfoBean order_info;
		private List<UserAddressBean> user_address;
		private List<OrderGoodsBean> goods;
		private List<OrderAttention> order_attentions;
		private List<OrderUnFit> order_unfit;
		/**
		 * One string per image; nothing here checks their format or removes duplicates.
		 */
		private List<String> remnant_imgs;

		public OrderInfoBean getOrder_info() {

			return order_info;
		}

		public void setOrder_info(OrderInfoBean order_info) {

			this.order_info = order_info;
		}

		/**
		 * Returns the stored list itself, so a caller that edits it also changes what this bean
		 * holds.
		 */
		public List<UserAddressBean> getUser_address() {

			return user_address;
		}

		public void setUser_address(List<UserAddressBean> user_address) {

			// Stores the given reference as it is; passing null simply makes the getter return
			// null.
			this.user_address = user_address;
		}

		public List<OrderGoodsBean> getGoods() {

			return goods;
		}

		public void setGoods(List<OrderGoodsBean> goods) {

			this.goods = goods;
		}

		public List<OrderAttention> getOrder_attentions() {

			return order_attentions;
		}

		public void setOrder_attentions(List<OrderAttention> order_attentions) {

			this.order_attentions = order_attentions;
		}

		public List<OrderUnFit> getOrder_unfit() {

			return order_unfit;
		}

		public void setOrder_unfit(List<OrderUnFit> order_unfit) {

			this.order_unfit = order_unfit;
		}

		public List<String> getRemnant_imgs() {

			return remnant_imgs;
		}

		public void setRemnant_imgs(List<String> remnant_imgs) {

			this.remnant_imgs = remnant_imgs;
		}

		/**
		 * Amounts are Strings shown as returned. is_protect is 1 when the order is
		 * insured.
		 */
		public static class OrderInfoBean {

			/**
			 * status and is_protect are ints, so a value that was never set reads as 0, the same
			 * as a real 0.
			 */
			private int status;
			private int is_protect;
			/**
			 * order_sn and the time fields are kept as text and never parsed here.
			 */
			private String order_sn;
			private String create_time;
			private String cancel_time;
			private String pickup_section;
			/**
			 * amount through balance_amount are text; parse them before any sum, and expect null
			 * when a value was never set.
			 */
			private String amount;
			private String price;
			private String service_price;
			private String protect_price;
			private String coupon_amount;
			private String balance_amount;

			/**
			 * Returns the raw int; this class gives the numbers no meaning.
			 */
			public int getStatus() {

				return status;
			}

			public void setStatus(int status) {

				this.status = status;
			}

			public int getIs_protect() {

				return is_protect;
			}

			public void setIs_protect(int is_protect) {

				this.is_protect = is_protect;
			}

			public String getOrder_sn() {

				return order_sn;
			}

			public void setOrder_sn(String order_sn) {

				this.order_sn = order_sn;
			}

			public String getCreate_time() {

				return create_time;
			}

			public void setCreate_time(String create_time) {

				this.create_time = create_time;
			}

			public String getCancel_time() {

				return cancel_time;
			}

			public void setCancel_time(String cancel_time) {

				this.cancel_time = cancel_time;
			}

			public String getPickup_section() {

				return pickup_section;
			}

			public void setPickup_section(String pickup_section) {

				this.pickup_section = pickup_section;
			}

			public String getAmount() {

				return amount;
			}

			public void setAmount(String amount) {

				this.amount = amount;
			}

			public String getPrice() {

				return price;
			}

			public void setPrice(String price) {

				this.price = price;
			}

			public String getService_price() {

				return service_price;
			}

			public void setService_price(String service_price) {

				this.service_price = service_price;
			}

			public String getProtect_price() {

				return protect_price;
			}

			public void setProtect_price(String protect_price) {

				this.protect_price = protect_price;
			}

			public String getCoupon_amount() {

				return coupon_amount;
			}

			public void setCoupon_amount(String coupon_amount) {

				this.coupon_amount = coupon_amount;
			}

			public String getBalance_amount() {

				return balance_amount;
			}

			public void setBalance_amount(String balance_amount) {

				this.balance_amount = balance_amount;
			}
		}

		/**
		 * Four text fields for one contact; detail and address are kept apart and nothing joins
		 * them.
		 */
		public static class UserAddressBean {

			private String linkman;
			private String mobile;
			private String detail;
			private String address;

			/**
			 * Each getter returns the stored String unchanged, which is null if it was never set.
			 */
			public String getLinkman() {

				return linkman;
			}

			public void setLinkman(String linkman) {

				this.linkman = linkman;
			}

			public String getMobile() {

				return mobile;
			}

			public void setMobile(String mobile) {

				this.mobile = mobile;
			}

			public String getDetail() {

				return detail;
			}

			public void setDetail(String detail) {

				this.detail = detail;
			}

			public String getAddress() {

				return address;
			}

			public void setAddress(String address) {

				this.address = address;
			}
		}

		/**
		 * unfit_imgs holds image URLs and may be null.
		 */
		public static class OrderUnFit {

			/**
			 * cname is the entry's name; tags and unfit_imgs are separate lists with no link
			 * between their positions.
			 */
			private String cname;
			private List<String> tags;
			private List<String> unfit_imgs;

			public String getCname() {

				return cname;
			}

			public void setCname(String cname) {

				this.cname = cname;
			}

			/**
			 * Returns the stored list, so edits by a caller are seen through this object.
			 */
			public List<String> getTags() {

				return tags;
			}

			public void setTags(List<String> tags) {

				this.tags = tags;
			}

			public List<String> getUnfit_imgs() {

				return unfit_imgs;
			}

			/**
			 * Stores the reference without copying it or checking for null.
			 */
			public void setUnfit_imgs(List<String> unfit_imgs) {

				this.unfit_imgs = unfit_imgs;
			}
		}
	}
}
