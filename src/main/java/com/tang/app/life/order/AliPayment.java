/*
 * Runs an Alipay payment through the SDK's PayTask on a background thread and reports the outcome
 * to an OrderPayStateListener on the main thread. pay builds the order string, and the worker
 * thread blocks in PayTask.pay. The result is then posted back and its resultStatus is parsed.
 */
package com.tang.app.life.order;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tang.app.life.util.Logger;

/**
 * 支付宝支付
 */
public class AliPayment {

	// 支付宝返回的支付成功状态码
	private static final String RESULT_STATUS_SUCCESS = "9000";

	private Activity mActivity;
	private OrderPayStateListener mOrderPayStateListener;
	/**
	 * Bound to the main looper, so the listener runs on the UI thread even though the result comes
	 * from the worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AliPayment(Activity activity, OrderPayStateListener orderPayStateListener) {
		mActivity = activity;
		mOrderPayStateListener = orderPayStateListener;
	}

	/**
	 * 支付,结果回调在主线程
	 */
	public void pay(String orderSn, String subject, String body, String amount) {
		// For A1, S, B and 0.01 this gives
		// out_trade_no="A1"&subject="S"&body="B"&total_fee="0.01"; values are inserted as given,
		// without escaping.
		final String orderInfo = "out_trade_no=\"" + orderSn + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + amount + "\"";
		Logger.log("orderInfo:" + orderInfo);
		// 支付宝的支付调用会阻塞,不能在主线程中执行
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(mActivity);
				final String result = payTask.pay(orderInfo);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	private void onPayResult(String result) {
		Logger.log("pay result:" + result);
		// Only 9000 counts as success and passes 0 to onSuccess; any other code, or no status
		// found, goes to onFailure.
		if (RESULT_STATUS_SUCCESS.equals(getResultStatus(result))) {
			mOrderPayStateListener.onSuccess(0);
		} else {
			mOrderPayStateListener.onFailure();
		}
	}

	/**
	 * 从 resultStatus={...};memo={...};result={...} 中取出 resultStatus
	 */
	private String getResultStatus(String result) {
		// For resultStatus={9000};memo={};result={x} the first item matches and yields 9000.
		for (String item : result.split(";")) {
			if (item.startsWith("resultStatus={") && item.endsWith("}")) {
				return item.substring("resultStatus={".length(), item.length() - 1);
			}
		}
		return null;
	}
}
