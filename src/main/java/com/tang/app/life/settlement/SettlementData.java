/*
 * Holds one settlement group: goods sharing a category, plus the chosen coupon's amount and id as
 * strings.
 */
package com.tang.app.life.settlement;

import com.tang.app.life.store.Shops;

import java.util.ArrayList;
import java.util.List;

public class SettlementData {
	
	private String consume;//消费券价格
	private String vid;//消费券id
	/**
	 * Starts empty so grouping can add items directly.
	 */
	private List<Shops> list = new ArrayList<Shops>();

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public List<Shops> getList() {
		return list;
	}

	public void setList(List<Shops> list) {
		this.list = list;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}
}
