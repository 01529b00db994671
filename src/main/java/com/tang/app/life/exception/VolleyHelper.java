/*
 * Maps a Volley request failure to a short Chinese toast for the user, picking the message from
 * the error's runtime type in a fixed order of instanceof checks.
 */
package com.tang.app.life.exception;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tang.app.life.util.ToastManager;

/**
 * The private constructor leaves only the static method usable.
 */
public final class VolleyHelper {
	
	private VolleyHelper() {};
	
	
	/**
	 * 根据volley异常信息 进行弹框提示异常
	 * @param error
	 */
	public static void handleException(VolleyError error,  Context context) {
		// Any error matching none of the branches, such as a plain VolleyError, shows no toast at
		// all.
		if (error instanceof TimeoutError) {
			ToastManager.getInstance().showToast(context, "请求超时");
		} else if (error instanceof ServerError) {
			ToastManager.getInstance().showToast(context, "访问服务出错");
		}  else if (error instanceof ParseError) {
			ToastManager.getInstance().showToast(context, "数据解析出错");
		} else if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
			ToastManager.getInstance().showToast(context, "网络异常");
		} else if (error instanceof AuthFailureError) {
			ToastManager.getInstance().showToast(context, "认证失败");
		} else if (error instanceof NoConnectionError) {
			ToastManager.getInstance().showToast(context, "无网连接");
		}
	}
}
