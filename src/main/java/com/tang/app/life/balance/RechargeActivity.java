/*
 * Tops up the user's balance with a card number and password. The click handler rejects empty
 * fields, and commitCard sends both to the server with the stored user id. A successful reply
 * holds the new total, which is saved under "money" before the activity returns result code 2.
 * BalanceActivity watches for that code to redraw the balance it shows, so the preference key and
 * the result code must stay in step with it.
 */
package com.tang.app.life.balance;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity {
    private EditText mAccountEditText;
    private EditText mPasswordEditText;
    private Button mAddButton;

    @Override
    protected int getLayout() {
        return R.layout.activity_recharge;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewId() {
        mAccountEditText = (EditText) findViewById(R.id.dai_jin_juan_card_id);
        mPasswordEditText = (EditText) findViewById(R.id.dai_jin_juan_card_password);
        mAddButton = (Button) findViewById(R.id.dai_jin_juan_add);
    }

    @Override
    protected void setListener() {
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardId = mAccountEditText.getText().toString();
                String cardPwd = mPasswordEditText.getText().toString();

                // The card number is checked first, so if both fields are empty only the
                // card-number prompt shows.
                if (TextUtils.isEmpty(cardId)){
                    ToastManager.getInstance().showToast(RechargeActivity.this,"请输入卡号");
                }else if(TextUtils.isEmpty(cardPwd)){
                    ToastManager.getInstance().showToast(RechargeActivity.this,"请输入密码");
                }else {
                    commitCard(cardId,cardPwd);
                }
            }
        });
    }

    private void commitCard(String cardId, String cardPwd) {
        // When offline the method does nothing: no dialog, toast or request.
        if (isNetworkConnected()){
            // The dialog cannot be cancelled, so only the response or error listener below closes
            // it.
            showProgress("正在充值,请稍后",false,false);
            String url = "http://203.0.113.10/zishenghuo/app/index.php?m=home&c=user&a=chongzhiToUser";
            Map<String,String> params = new HashMap<String, String>();
            params.put("cardID",cardId);
            params.put("pwd",cardPwd);
            // The user id comes from the preference key "user_id_key".
            params.put("uid",SharePreferenceUtil.getInstance(this).getString("user_id_key"));
            // keep the card password out of the log
            Map<String,String> loggedParams = new HashMap<String, String>(params);
            loggedParams.remove("pwd");
            Logger.log("params:"+loggedParams);
            LifeRequest lifeRequest = new LifeRequest(url, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.log("response:"+response);
                    dismissProgressDialog();
                    // A body starting with "<" is taken as markup, not JSON, and reported as a
                    // service error without being parsed.
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(RechargeActivity.this,"服务出错");
                    }else {
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        // Status is compared as the string "1". Any other value only shows the
                        // server's message and keeps the activity open.
                        if (responseData.getStatus().equals("1")) {
                            ToastManager.getInstance().showToast(RechargeActivity.this, responseData.getMsg());
                            // The info field is itself a JSON string. It is parsed again into
                            // Balance, whose nested BalanceData holds the total.
                            Balance balanceData = JSON.parseObject(responseData.getInfo(),Balance.class);
                            // The parse-and-format round trip normalizes the number, so a total of
                            // "100" is stored as "100.0".
                            float money = Float.parseFloat(balanceData.getInfo().getTotalMoney());
                            SharePreferenceUtil.getInstance(RechargeActivity.this).saveString("money",String.valueOf(money));
                            // Result code 2 is the value BalanceActivity checks before refreshing.
                            setResult(2);
                            finish();
                        } else {
                            ToastManager.getInstance().showToast(RechargeActivity.this, responseData.getMsg());
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    // The dialog is closed first, then VolleyHelper reports the error to the user.
                    VolleyHelper.handleException(error,RechargeActivity.this);
                }
            });
            getRequestQueue().add(lifeRequest);
        }
    }
}
