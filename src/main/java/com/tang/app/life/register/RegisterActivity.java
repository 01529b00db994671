/*
 * First registration step: reads a phone number, checks that it is non-empty and a valid mobile
 * number, then posts it to the server to get a verification code. On status "1" the reply's info
 * field is parsed as VerifyData, and the phone and code are passed to RegisterThreeActivity, which
 * is started with request code 1. When that screen returns result code 2, which it sets after a
 * successful registration, this screen finishes too, so the whole flow closes. Network failures go
 * to VolleyHelper.
 */
package com.tang.app.life.register;

import android.content.Intent;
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
import com.tang.app.life.setting.VerifyData;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.StringUtils;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能说明: 注册第一步
 */

public class RegisterActivity extends BaseActivity {

    /**
     * Assigned in initViewId and dereferenced in setListener, so views must be bound before
     * listeners are set.
     */
    private Button mBtnNext;
    private EditText mPhoneEditText;

    @Override
    protected int getLayout() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViewId() {
        mBtnNext = (Button) findViewById(R.id.btn_next);
        mPhoneEditText = (EditText) findViewById(R.id.et_write_phone);
    }

    @Override
    protected void setListener() {
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegisterThreeUI();
            }
        });
    }

    //跳到下一步，去获取验证码
    private void gotoRegisterThreeUI() {
        // Trimmed so that a number padded with spaces still passes the mobile check and is sent
        // without them; an entry of only spaces counts as empty.
        String phone = mPhoneEditText.getText().toString().trim();
        // The empty check runs first, so a blank field gets the enter-number prompt rather than
        // the format message.
        if (TextUtils.isEmpty(phone)) {
            ToastManager.getInstance().showToast(this, "请输入手机号");
            return;
        } else if (!StringUtils.isMobileNumber(phone)) {
            ToastManager.getInstance().showToast(this, "请输入正确的手机号");
            return;
        }

        requestVerifyCode(phone);
    }

    //请求验证码的网络请求
    private void requestVerifyCode(final String phone) {
        // Without a connection the method returns without showing progress or queuing a request.
        if (isNetworkConnected()) {
            // This dialog is dismissed at the start of both the success and the error listener.
            showProgress("正在获取验证码，请稍后", false, false);
            Map<String, String> geturlMap = new HashMap<String, String>();
            geturlMap.put("mobile", phone);
            LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=index&a=getVerify", geturlMap
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    // A reply beginning with "<" is taken as markup rather than JSON and is not
                    // parsed; only a toast is shown.
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(RegisterActivity.this, "服务出错");
                    } else {
                        Logger.log("response:" + response);

                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        // Any status other than "1" shows the server's message and keeps the user
                        // on this screen.
                        if (responseData.getStatus().equals("1")) {
                            VerifyData verifyData = JSON.parseObject(responseData.getInfo(), VerifyData.class);
                            ToastManager.getInstance().showToast(RegisterActivity.this, responseData.getMsg());
                            Intent intent = new Intent(RegisterActivity.this, RegisterThreeActivity.class);
                            // RegisterThreeActivity sends the phone again in the registration
                            // request and compares the user's entry against the verify code.
                            intent.putExtra(RegisterThreeActivity.PHONE_NUMBER, phone);
                            intent.putExtra(RegisterThreeActivity.VERIFY_NUMBER, verifyData.getVerify());
                            // Request code 1 pairs with the check in onActivityResult.
                            startActivityForResult(intent, 1);
                        } else {
                            ToastManager.getInstance().showToast(RegisterActivity.this, responseData.getMsg());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    VolleyHelper.handleException(error, RegisterActivity.this);
                }
            });
            getRequestQueue().add(lifeRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 comes from RegisterThreeActivity after a successful registration; a back
        // press returns a cancelled result, so this screen stays open for a retry.
        if (requestCode == 1 && resultCode == 2) {
            finish();
        }
    }
}
