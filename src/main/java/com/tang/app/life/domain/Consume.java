/*
 * Plain serializable bean for one card consumption record; each private field has a getter and
 * setter that store and return the value as given, with no checks or conversion.
 */
package com.tang.app.life.domain;

import java.io.Serializable;

public class Consume implements Serializable {
	private String id; // 序号
	/**
	 * Status is kept as a String, so callers compare codes such as "1" with equals rather than as
	 * numbers.
	 */
	private String status; // 1是扣费成功，2是卡里余额11，3是金额大于500或者为负数，4是密码错误
	private String endline;// 时间
	private String password; // 密码
	/**
	 * The two int amounts default to 0 when never set, while the String fields default to null.
	 */
	private int tallmoney; // 总金额
	private int money; // 消费金额
	private String cat_name; // 品牌名
	private String card; // 卡号
	private String cate_id; // 消费类型 1 优惠消费 2 储值消费

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getEndline() {
		return endline;
	}

	public void setEndline(String endline) {
		this.endline = endline;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTallmoney() {
		return tallmoney;
	}

	public void setTallmoney(int tallmoney) {
		this.tallmoney = tallmoney;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getCat_name() {
		return cat_name;
	}

	public void setCat_name(String cat_name) {
		this.cat_name = cat_name;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

}
