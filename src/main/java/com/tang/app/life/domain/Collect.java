/*
 * Serializable record pairing a rec_id with a goods item's id, name, picture, shop price and
 * market price. rec_id and goods_id are separate fields, so the same goods item can appear under
 * different rec_id values. Both prices are strings and need parsing before comparison.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class Collect implements Serializable {
	private String rec_id;
	private String goods_id;
	private String goods_name;
	private String catpic;
	private String shop_price;
	private String market_price;

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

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

	public String getCatpic() {
		return catpic;
	}

	public void setCatpic(String catpic) {
		this.catpic = catpic;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

}
