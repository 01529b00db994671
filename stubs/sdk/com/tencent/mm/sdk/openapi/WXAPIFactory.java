// Stands in for the WeChat SDK's WXAPIFactory, an outside billing service that is not rebuilt
// here. Its api answers a pay request as the WeChat app would for a user who cancelled, so every
// order stays unpaid.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	/** The app id last registered with the WeChat app (registerApp), as the WeChat app keeps it. */
	public static volatile String registeredAppId;

	private static final int ERR_USER_CANCEL = -2;
	private static final String EXTRA_ERR_CODE = "wxapi_stand_in_err_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context mContext;
		private String mAppId;

		StandInApi(Context context, String appId) {
			mContext = context;
			mAppId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			mAppId = appId;
			registeredAppId = appId;
			return true;
		}

		/**
		 * Reads the answer that sendReq put in the intent and hands it to the handler.
		 */
		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return false;
			}
			BaseResp resp = new BaseResp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			handler.onResp(resp);
			return true;
		}

		/**
		 * Answers a pay request by opening the app's wxapi.WXPayEntryActivity with the result.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (mAppId == null || !(req instanceof PayReq)) {
				return false;
			}
			String packageName = mContext.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
			intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
			if (!(mContext instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
			return true;
		}
	}
}
