/*
 * Serializable user profile: id, name, mobile phone, sex, header picture, signature, address,
 * money balance and rongyun_token. Every field is a string, with no format checks on the phone or
 * address.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class User implements Serializable {
	private String user_id;
	private String user_name;
	private String mobile_phone;
	private String sex;
	private String header;
	private String signature;
	private String address;
	/**
	 * The balance is text, so it must be parsed before comparing or adding; a value such as 12.50
	 * stays exactly as received.
	 */
	private String user_money;
	private String rongyun_token;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUser_money() {
		return user_money;
	}

	public void setUser_money(String user_money) {
		this.user_money = user_money;
	}

	public String getRongyun_token() {
		return rongyun_token;
	}

	public void setRongyun_token(String rongyun_token) {
		this.rongyun_token = rongyun_token;
	}

}
