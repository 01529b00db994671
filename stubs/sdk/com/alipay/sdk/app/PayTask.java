// Stands in for the Alipay SDK's PayTask, an outside billing service that is not rebuilt here.
// It answers as a user who cancelled the payment, so every order stays unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The SDK's result status for a payment the user cancelled. */
	private static final String STATUS_CANCELLED = "6001";

	public PayTask(Activity activity) {
	}

	/**
	 * Pays for the order the order string describes, blocking until the payment ends, so it runs
	 * off the main thread. The answer reads resultStatus={...};memo={...};result={...}.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消};result={}";
	}
}
