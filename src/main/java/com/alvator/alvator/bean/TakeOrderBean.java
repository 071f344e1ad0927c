/*
 * Response for building an order. Its data section holds ratio, balance, total fee, coupon total,
 * user address, amount, pickup sections, user coupons and a list of protection groups. Each group
 * has a name, a cid and a list of PriceRange entries, and each entry has range text, a price, a
 * protect id and a selection flag. ProtectAdapter reads each group's cname and protect list to
 * build its rows. Numeric amounts are mixed: ratio, blance and total_fee are ints, while
 * coupons_total and amount are strings.
 */
package com.alvator.alvator.bean;

import java.util.List;

public class TakeOrderBean extends BaseBean {

	private DataBean data;

	public DataBean getData() {

		return data;
	}

	public void setData(DataBean data) {

		this.data = data;
	}

	public static class DataBean {

		private int ratio;
		private List<OrderProtectBean> order_protect;
		/**
		 * The field is spelled blance, and its accessors follow the same spelling as getBlance and
		 * setBlance.
		 */
		private int blance;
		private int total_fee;
		private String coupons_total;
		private AddressDataBean user_address;
		private String amount;
		/**
		 * Pickup sections are plain strings, one per option.
		 */
		private List<String> pickup_section;
		private List<OrderCouponBean> user_coupons;

		public int getRatio() {

			return ratio;
		}

		public void setRatio(int ratio) {

			this.ratio = ratio;
		}

		public List<OrderProtectBean> getOrder_protect() {

			return order_protect;
		}

		public void setOrder_protect(List<OrderProtectBean> order_protect) {

			this.order_protect = order_protect;
		}

		public int getTotal_fee() {

			return total_fee;
		}

		public void setTotal_fee(int total_fee) {

			this.total_fee = total_fee;
		}

		public AddressDataBean getUser_address() {

			return user_address;
		}

		public void setUser_address(AddressDataBean user_address) {

			this.user_address = user_address;
		}

		public int getBlance() {

			return blance;
		}

		public void setBlance(int blance) {

			this.blance = blance;
		}

		public String getCoupons_total() {

			return coupons_total;
		}

		public void setCoupons_total(String coupons_total) {

			this.coupons_total = coupons_total;
		}

		public List<String> getPickup_section() {

			return pickup_section;
		}

		public void setPickup_section(List<String> pickup_section) {

			this.pickup_section = pickup_section;
		}

		public String getAmount() {

			return amount;
		}

		public void setAmount(String amount) {

			this.amount = amount;
		}

		public List<OrderCouponBean> getUser_coupons() {

			return user_coupons;
		}

		public void setUser_coupons(List<OrderCouponBean> user_coupons) {

			this.user_coupons = user_coupons;
		}

		public static class OrderProtectBean {

			private String cname;
			private String cid;
			private List<PriceRange> protect;

			public String getCname() {

				return cname;
			}

			public void setCname(String cname) {

				this.cname = cname;
			}

			public String getCid() {

				return cid;
			}

			public void setCid(String cid) {

				this.cid = cid;
			}

			public List<PriceRange> getProtect() {

				return protect;
			}

			public void setProtect(List<PriceRange> protect) {

				this.protect = protect;
			}

			/**
			 * Besides data from the response, each range carries a client-side selection flag that
			 * changes only through setSelect.
			 */
			public static class PriceRange {

				/**
				 * Selection state defaults to false until setSelect is called.
				 */
				private boolean isSlelect;
				private String price_range;
				private float price;
				private String protect_id;

				/**
				 * Reads the isSlelect field under the accessor name isSelect.
				 */
				public boolean isSelect() {

					return isSlelect;
				}

				public void setSelect(boolean select) {

					isSlelect = select;
				}

				public String getPrice_range() {

					return price_range;
				}

				public void setPrice_range(String price_range) {

					this.price_range = price_range;
				}

				public float getPrice() {

					return price;
				}

				public void setPrice(float price) {

					this.price = price;
				}

				public String getProtect_id() {

					return protect_id;
				}

				public void setProtect_id(String protect_id) {

					this.protect_id = protect_id;
				}
			}
		}
	}
}
