/*
 * Server answer for an order list: each entry holds an order's id, status, amounts, creation time
 * and payment countdown, plus its sub-orders, each with a name, an image source, a quantity and a
 * scan flag.
 */
package com.alvator.alvator.bean;

import java.util.List;

/**
 * data is one page of orders, not a single object.
 */
public class OrderDetailBean extends BaseBean {

	private List<DataBean> data;

	public List<DataBean> getData() {

		return data;
	}

	public void setData(List<DataBean> data) {

		this.data = data;
	}

	/**
	 * pay_time is the number of seconds left to pay; the order list counts it down. price
	 * and pay_amount are Strings, type and refund_status are compared as Strings.
	 */
	public static class DataBean {

		private int order_id;
		private int status;
		/**
		 * For example, AppUtils.formatCountdown turns 125 into 02:05, since 125 / 60 is 2 and 125
		 * % 60 is 5; the value is a remaining count, not a clock time.
		 */
		private int pay_time;
		private String price;
		/**
		 * Both amounts are text, so parse them before adding or comparing; compared as Strings
		 * they sort as text, which puts "9" after "10".
		 */
		private String pay_amount;
		private String create_time;
		/**
		 * Compare these with equals against String values; == on Strings checks identity and can
		 * miss equal text.
		 */
		private String type;
		private String refund_status;
		/**
		 * Null when the answer omits the key, so check it before iterating.
		 */
		private List<SubOrder> order_suborder;

		public int getOrder_id() {

			return order_id;
		}

		public void setOrder_id(int order_id) {

			this.order_id = order_id;
		}

		public int getStatus() {

			return status;
		}

		public void setStatus(int status) {

			this.status = status;
		}

		public int getPay_time() {

			return pay_time;
		}

		public void setPay_time(int pay_time) {

			this.pay_time = pay_time;
		}

		public String getPrice() {

			return price;
		}

		public void setPrice(String price) {

			this.price = price;
		}

		public String getPay_amount() {

			return pay_amount;
		}

		public void setPay_amount(String pay_amount) {

			this.pay_amount = pay_amount;
		}

		public String getCreate_time() {

			return create_time;
		}

		public void setCreate_time(String create_time) {

			this.create_time = create_time;
		}

		public String getType() {

			return type;
		}

		public void setType(String type) {

			this.type = type;
		}

		public String getRefund_status() {

			return refund_status;
		}

		public void setRefund_status(String refund_status) {

			this.refund_status = refund_status;
		}

		public List<SubOrder> getOrder_suborder() {

			return order_suborder;
		}

		public void setOrder_suborder(List<SubOrder> order_suborder) {

			this.order_suborder = order_suborder;
		}

		/**
		 * scan is 1 when the package of this sub-order can be scanned, 0 otherwise.
		 */
		public static class SubOrder {

			private int id;
			private String cname;
			private String src;
			private int quantity;
			private int scan;

			public int getId() {

				return id;
			}

			public void setId(int id) {

				this.id = id;
			}

			public String getCname() {

				return cname;
			}

			public void setCname(String cname) {

				this.cname = cname;
			}

			public String getSrc() {

				return src;
			}

			public void setSrc(String src) {

				this.src = src;
			}

			public int getQuantity() {

				return quantity;
			}

			public void setQuantity(int quantity) {

				this.quantity = quantity;
			}

			public int getScan() {

				return scan;
			}

			public void setScan(int scan) {

				this.scan = scan;
			}
		}
	}
}
