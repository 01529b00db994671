/*
 * Callback fired with an order id when receipt is confirmed.
 */
package com.tang.app.life.order;

public interface ShouHuoListener {
    void onShouHuo(String orderId);
}
