/*
 * Serializable order header: ids, status fields, time, two amounts, payment data, delivery contact
 * and the OrderChildData line items. Every scalar field is a string, so statuses are compared as
 * text and amounts must be parsed. goodList starts empty and stays non-null unless setGoodList is
 * passed null.
 */
package com.tang.app.life.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderParentData implements Serializable {
	private String order_id;
	/**
	 * order_sn is a separate text field from order_id.
	 */
	private String order_sn;
	private String order_status;
	private String shipping_status;
	private String add_time;
	/**
	 * totalprices and order_amount are two separate amounts; nothing here keeps them consistent.
	 */
	private String totalprices;
	private String order_amount;
	private String pay_id;
	/**
	 * consignee, address and mobile repeat Address's three fields inline instead of nesting an
	 * Address.
	 */
	private String consignee;
	private String address;
	private String mobile;
	private String pay_name;
	private List<OrderChildData> goodList = new ArrayList<OrderChildData>();

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getShipping_status() {
		return shipping_status;
	}

	public void setShipping_status(String shipping_status) {
		this.shipping_status = shipping_status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getTotalprices() {
		return totalprices;
	}

	public void setTotalprices(String totalprices) {
		this.totalprices = totalprices;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public List<OrderChildData> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<OrderChildData> goodList) {
		this.goodList = goodList;
	}

}
