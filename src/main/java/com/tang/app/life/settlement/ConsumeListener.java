/*
 * Callback reporting the chosen consumer as a SettlementData.
 */
package com.tang.app.life.settlement;

/**
 * 说明:消费者选择监听器
 */
public interface ConsumeListener {
    void onChooseConsume(SettlementData settlementData);
}
