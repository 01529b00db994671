/*
 * Serializable bean for a delivery contact: consignee name, mobile number and address text, all
 * plain strings with getters and setters and no validation.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class Address implements Serializable {
	private String consignee;
	private String mobile;
	private String address;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
