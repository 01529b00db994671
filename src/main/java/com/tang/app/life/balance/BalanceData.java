/*
 * Serializable holder for a single total-money value, kept as text with no numeric parsing.
 */
package com.tang.app.life.balance;

import java.io.Serializable;

public class BalanceData implements Serializable {
	private String totalMoney;

	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

}
