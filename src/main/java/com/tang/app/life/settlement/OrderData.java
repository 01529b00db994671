/*
 * A Serializable value object holding an order's order_sn and goods_amount, both kept as strings,
 * with getters and setters named after those fields.
 */
package com.tang.app.life.settlement;

import java.io.Serializable;

public class OrderData implements Serializable {
	private String order_sn;
	private String goods_amount;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}

}
