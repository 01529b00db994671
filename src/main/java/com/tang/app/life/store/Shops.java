/*
 * A Serializable product record with ids, name, thumbnail URI, string prices, attributes, a
 * quantity and a checked flag, with no logic beyond accessors. The settlement adapter reads the
 * thumbnail, name, price, market_price and count for each child row.
 */
package com.tang.app.life.store;

import java.io.Serializable;

public class Shops implements Serializable {
	private String good_id;
	private String good_name;
	private String goods_thumb;
	private String price;
	private String market_price;
	private String cat_id;
	private String attrs;
	/**
	 * Quantity, an int unlike the string prices, so it defaults to 0.
	 */
	private int count;
	/**
	 * Defaults to false until set.
	 */
	private boolean checked;

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getAttrs() {
		return attrs;
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
