/*
 * Serializable pair of strings: an attribute value and its price, both kept as text, so the price
 * must be parsed before arithmetic.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class Attribute implements Serializable {
	private String attr_value;
	private String attr_price;

	public String getAttr_value() {
		return attr_value;
	}

	public void setAttr_value(String attr_value) {
		this.attr_value = attr_value;
	}

	public String getAttr_price() {
		return attr_price;
	}

	public void setAttr_price(String attr_price) {
		this.attr_price = attr_price;
	}

}
