/*
 * Serializable line item of an order: goods id, name, image, chosen attribute text, unit price,
 * quantity and market price, all strings. OrderParentData holds these in goodList. Price and
 * quantity must be parsed before computing a line total; price 9.90 with number 3 gives 29.70.
 */
package com.tang.app.life.order;

import java.io.Serializable;

public class OrderChildData implements Serializable {
	private String goods_id;
	private String goods_name;
	private String goods_img;
	/**
	 * A single text field for the chosen attributes, not a structured Attributes list.
	 */
	private String goods_attr;
	private String goods_price;
	private String goods_number;
	private String market_price;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_attr() {
		return goods_attr;
	}

	public void setGoods_attr(String goods_attr) {
		this.goods_attr = goods_attr;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

}
