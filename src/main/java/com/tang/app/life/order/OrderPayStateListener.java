/*
 * Payment outcome callback that the order list hands to AliPayment.
 */
package com.tang.app.life.order;

public interface OrderPayStateListener {
    void onSuccess(int resultStatus);

    void onFailure();
}
