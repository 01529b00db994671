/*
 * Serializable record of one sale: the user's header picture and name, the payment time, and the
 * goods name and number. All fields are strings; pay_time is not parsed, and goods_number must be
 * parsed before any totals.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class SalesRecord implements Serializable {
	private String header;
	private String user_name;
	private String pay_time;
	private String goods_name;
	private String goods_number;

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

}
