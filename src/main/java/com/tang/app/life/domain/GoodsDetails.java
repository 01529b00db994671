/*
 * Serializable detail record for one goods item: identifiers, name, thumbnail, counts, prices and
 * description as strings, plus a list of image URLs and a list of named attribute groups. Both
 * lists start empty, so their getters return non-null lists unless a setter is given null. Counts
 * and prices are text and need parsing before use.
 */
package com.tang.app.life.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsDetails implements Serializable {
	private String goods_id;
	private String goods_name;
	private String goods_thumb;
	private String cat_id;
	private String nums;
	/**
	 * nums, commentCount and collCount are strings, not numbers.
	 */
	private String commentCount;
	private String collCount;
	private String market_price;
	private String shop_price;
	private String goods_desc;
	/**
	 * Gallery images, each a GoodsThumburl wrapping one img_url, separate from the single
	 * goods_thumb string.
	 */
	private List<GoodsThumburl> thumb_list = new ArrayList<GoodsThumburl>();
	/**
	 * Two levels deep: each Attributes has a name and its own list of Attribute values with
	 * prices.
	 */
	private List<Attributes> attr_list = new ArrayList<Attributes>();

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

	public String getGoods_thumb() {
		return goods_thumb;
	}

	public void setGoods_thumb(String goods_thumb) {
		this.goods_thumb = goods_thumb;
	}

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getCollCount() {
		return collCount;
	}

	public void setCollCount(String collCount) {
		this.collCount = collCount;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(String goods_desc) {
		this.goods_desc = goods_desc;
	}

	public List<GoodsThumburl> getThumb_list() {
		return thumb_list;
	}

	public void setThumb_list(List<GoodsThumburl> thumb_list) {
		this.thumb_list = thumb_list;
	}

	public List<Attributes> getAttr_list() {
		return attr_list;
	}

	public void setAttr_list(List<Attributes> attr_list) {
		this.attr_list = attr_list;
	}

}
