/*
 * Receives WeChat payment results and confirms them with the app's server before sending the user
 * to the order list. The WeChat SDK delivers the result in this activity's intent, and
 * handleIntent dispatches it to onResp. onResp posts the stored order number and the WeChat error
 * code to the server. The server's status then picks onSuccess or onFailure, and each opens
 * OrderActivity on a different order_type and finishes this screen.
 */
package com.tang.app.life.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.order.OrderActivity;
import com.tang.app.life.order.OrderPayStateListener;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, OrderPayStateListener {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_main);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when this activity is reused,
        // and the new intent is dispatched just as in onCreate.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Only responses are handled; requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(this);
        customProgressDialog.setMessage("正在获取支付结果");
        customProgressDialog.show();
        Logger.log("errorcode:" + resp.errCode);

        // The order number must have been saved under "order_number" before the payment started.
        // errCode is sent as text, so 0 becomes "0".
        Map<String, String> map = new HashMap<>();
        map.put("order_sns", SharePreferenceUtil.getInstance(this).getString("order_number"));
        map.put("code", resp.errCode + "");
        Logger.log("params:" + map);
        LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=order&a=wx_cancleOrder", map, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                customProgressDialog.dismiss();
                // A body starting with "<" is treated as an HTML error page rather than JSON, so
                // it is reported and not parsed.
                if (response.trim().startsWith("<")) {
                    ToastManager.getInstance().showToast(WXPayEntryActivity.this, "服务出错");
                } else {
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    // Status "1" counts as a confirmed payment. In both branches the cart-delete
                    // broadcast is sent before navigating, so cart listeners clear goods whatever
                    // the outcome.
                    if (responseData.getStatus().equals("1")) {
                        Intent intent = new Intent("com.tang.app.life.shop.cart.goods.delete");
                        sendBroadcast(intent);
                        WXPayEntryActivity.this.onSuccess(0);
                    } else {
                        Intent intent = new Intent("com.tang.app.life.shop.cart.goods.delete");
                        sendBroadcast(intent);
                        WXPayEntryActivity.this.onFailure();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is dismissed on every response path. On a network error no navigation
                // happens, so the user stays on this screen.
                customProgressDialog.dismiss();
                VolleyHelper.handleException(error, WXPayEntryActivity.this);
            }
        });
        LifeApplication.getRequestQueue().add(lifeRequest);
    }

    /**
     * msgId is unused. Both outcomes call finish, so going back from the order list skips this
     * result screen.
     */
    @Override
    public void onSuccess(int msgId) {
        Intent intent = new Intent(this,OrderActivity.class);
        intent.putExtra("order_type","order_dai_fa_huo");
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure() {
        Intent intent = new Intent(this,OrderActivity.class);
        intent.putExtra("order_type","order_dai_fu_kuan");
        startActivity(intent);
        finish();
    }
}
