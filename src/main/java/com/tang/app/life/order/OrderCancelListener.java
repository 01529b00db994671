/*
 * Callback fired with an order id when cancel is tapped.
 */
package com.tang.app.life.order;

public interface OrderCancelListener {
    void onCancel(String orderId);
}
