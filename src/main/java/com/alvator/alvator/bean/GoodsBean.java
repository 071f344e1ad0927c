/*
 * Carries one goods item: its id, name, two float prices, text descriptions, discount and market
 * price as strings, an image source, a quantity limit, two counts, a type, a check flag and a cid.
 * It implements Parcelable so it can travel inside Android Bundles or Intents. writeToParcel
 * writes the fifteen fields one after another, and CREATOR.createFromParcel reads them back in
 * exactly the same order and with the same types. Parcel stores unnamed values in sequence, so any
 * field added, removed or reordered must change both methods identically, or later values will be
 * read into the wrong fields.
 */
package com.alvator.alvator.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GoodsBean implements Parcelable {

	private String goods_id;
	private String name;
	/**
	 * price and sell_price are floats, while market_price and discount are kept as strings.
	 */
	private float price;
	private String price_description;
	private float sell_price;
	private String discount_description;
	private String discount;
	private String market_price;
	private String src;
	private int max_num;
	private int clothNums;
	private int goodsNums;
	private int type;
	/**
	 * Check state is held as an int flag, not a boolean.
	 */
	private int isCheck;
	private String cid;

	public float getSell_price() {

		return sell_price;
	}

	public void setSell_price(float sell_price) {

		this.sell_price = sell_price;
	}

	public String getDiscount_description() {

		return discount_description;
	}

	public void setDiscount_description(String discount_description) {

		this.discount_description = discount_description;
	}

	public String getCid() {

		return cid;
	}

	public void setCid(String cid) {

		this.cid = cid;
	}

	public int getIsCheck() {

		return isCheck;
	}

	/**
	 * The setter is named setCheck while the getter is getIsCheck, so both write and read the same
	 * isCheck field.
	 */
	public void setCheck(int isCheck) {

		this.isCheck = isCheck;
	}

	public int getType() {

		return type;
	}

	public void setType(int type) {

		this.type = type;
	}

	public int getClothNums() {

		return clothNums;
	}

	public void setClothNums(int clothNums) {

		this.clothNums = clothNums;
	}

	public int getGoodsNums() {

		return goodsNums;
	}

	public void setGoodsNums(int goodsNums) {

		this.goodsNums = goodsNums;
	}

	public String getGoods_id() {

		return goods_id;
	}

	public void setGoods_id(String goods_id) {

		this.goods_id = goods_id;
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public float getPrice() {

		return price;
	}

	public void setPrice(float price) {

		this.price = price;
	}

	public String getDiscount() {

		return discount;
	}

	public void setDiscount(String discount) {

		this.discount = discount;
	}

	public String getMarket_price() {

		return market_price;
	}

	public void setMarket_price(String market_price) {

		this.market_price = market_price;
	}

	public String getSrc() {

		return src;
	}

	public void setSrc(String src) {

		this.src = src;
	}

	public int getMax_num() {

		return max_num;
	}

	public void setMax_num(int max_num) {

		this.max_num = max_num;
	}

	public String getPrice_description() {

		return price_description;
	}

	public void setPrice_description(String price_description) {

		this.price_description = price_description;
	}

	@Override
	public int describeContents() {

		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// The order of the writes that follow is the contract with createFromParcel: string,
		// string, float, string, float, four strings, five ints, then string.
		dest.writeString(goods_id);
		dest.writeString(name);
		dest.writeFloat(price);
		dest.writeString(price_description);
		dest.writeFloat(sell_price);
		dest.writeString(discount_description);
		dest.writeString(discount);
		dest.writeString(market_price);
		dest.writeString(src);
		dest.writeInt(max_num);
		dest.writeInt(clothNums);
		dest.writeInt(goodsNums);
		dest.writeInt(type);
		dest.writeInt(isCheck);
		dest.writeString(cid);
	}

	/**
	 * Android finds this object through the static field named CREATOR when it rebuilds GoodsBean
	 * instances from a Parcel.
	 */
	public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {

		@Override
		public GoodsBean createFromParcel(Parcel source) {

			// Starts from the default constructor and sets the private fields directly, which is
			// allowed because the creator is nested inside GoodsBean.
			GoodsBean bean = new GoodsBean();
			bean.goods_id = source.readString();
			bean.name = source.readString();
			bean.price = source.readFloat();
			bean.price_description = source.readString();
			bean.sell_price = source.readFloat();
			bean.discount_description = source.readString();
			bean.discount = source.readString();
			bean.market_price = source.readString();
			bean.src = source.readString();
			bean.max_num = source.readInt();
			bean.clothNums = source.readInt();
			bean.goodsNums = source.readInt();
			bean.type = source.readInt();
			bean.isCheck = source.readInt();
			bean.cid = source.readString();
			return bean;
		}

		@Override
		public GoodsBean[] newArray(int size) {

			// Returns an array of the requested size with every slot null.
			return new GoodsBean[size];
		}
	};
}
