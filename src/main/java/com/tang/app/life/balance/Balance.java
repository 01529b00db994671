/*
 * Serializable wrapper whose info starts as an empty BalanceData, so getInfo returns non-null
 * until setInfo(null).
 */
package com.tang.app.life.balance;

import java.io.Serializable;

public class Balance implements Serializable{
    private BalanceData info = new BalanceData();

    public BalanceData getInfo() {
        return info;
    }

    public void setInfo(BalanceData info) {
        this.info = info;
    }
}
