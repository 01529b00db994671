// Stands in for RongCloud's IM kit entry point RongIM, an outside chat service that is not rebuilt
// here. It opens no chat; it keeps what it was asked for, so that the call can be seen.
package io.rong.imkit;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongIM {

	/** Each customer-service chat asked for: {customerServiceId, title}. */
	public static final List<String[]> customerServiceChats = new ArrayList<String[]>();

	private static RongIM sInstance;

	public static void init(Context context) {
		getInstance();
	}

	public static synchronized RongIM getInstance() {
		if (sInstance == null) {
			sInstance = new RongIM();
		}
		return sInstance;
	}

	/**
	 * Answers through the callback: an empty token is refused, any other is taken. With no chat
	 * server behind it, the answer names the token itself.
	 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (TextUtils.isEmpty(token)) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
		} else {
			callback.onSuccess(token);
		}
	}

	public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
		customerServiceChats.add(new String[]{customerServiceId, title});
	}
}
