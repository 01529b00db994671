/*
 * Serializable bean for a brand entry: id, logo, name, discount and end time, each kept as a raw
 * string with no parsing or checks. BrandAdapter receives lists of these and displays them through
 * HomeAdapter.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class Brand implements Serializable {
	private String brand_id;
	private String brand_logo;
	private String brand_name;
	private String discount;
	private String endtime;

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_logo() {
		return brand_logo;
	}

	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

}
