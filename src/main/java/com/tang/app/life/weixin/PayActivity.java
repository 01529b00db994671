/*
 * Starts an in-app payment request for one order through the SDK's IWXAPI. The result is handled
 * elsewhere and is matched to the order by the number saved here.
 */
package com.tang.app.life.weixin;

import android.content.Context;

import com.tang.app.life.settlement.OrderData;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付(普通类,使用 new 创建),支付结果由 wxapi.WXPayEntryActivity 处理
 */
public class PayActivity {

    private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    private Context mContext;
    private OrderData mOrderData;
    private IWXAPI mApi;

    /**
     * @param from 0 结算页面, 1 订单列表去付款
     */
    public PayActivity(Context context, OrderData orderData, int from) {
        mContext = context;
        mOrderData = orderData;
        mApi = WXAPIFactory.createWXAPI(context, APP_ID);
    }

    public void pay() {
        // WXPayEntryActivity 根据该订单号上报支付结果
        SharePreferenceUtil.getInstance(mContext).saveString("order_number", mOrderData.getOrder_sn());

        // Registers again on each pay, right before sendReq, with the same id the API was created
        // with.
        mApi.registerApp(APP_ID);
        PayReq req = new PayReq();
        req.appId = APP_ID;
        mApi.sendReq(req);
    }
}
