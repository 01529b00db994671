/*
 * Final registration step: collects the verification code, user name, signature and the password
 * twice, checks them locally, then posts them with the phone number to the registration endpoint.
 * The phone and the expected code arrive as intent extras that RegisterActivity writes. The checks
 * run in a fixed order and stop at the first failure with a toast. On server status "1" the screen
 * sets result code 2 and finishes, which also makes RegisterActivity finish because it is waiting
 * on request code 1.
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
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能说明: 注册第三步:设置用户名、签名和密码
 */

public class RegisterThreeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These extra keys are shared with RegisterActivity; changing one on only one side leaves the
     * matching field null here.
     */
    public static final String PHONE_NUMBER = "phone_number";
    public static final String VERIFY_NUMBER = "verify_number";

    /**
     * If the extras are absent, both fields stay null; with mVerifyNumber null the code check in
     * onClick fails for any entry, because equals(null) is false.
     */
    private String mPhone;
    private String mVerifyNumber;
    private Button mBtnCommit;
    private EditText mEdName;
    private EditText mEdSignature;
    private EditText mEtPwd;
    private EditText mReEtPwd;
    private EditText mEdCode;

    @Override
    protected int getLayout() {
        return R.layout.activity_register_three;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            mPhone = intent.getStringExtra(PHONE_NUMBER);
            mVerifyNumber = intent.getStringExtra(VERIFY_NUMBER);
        }
    }

    @Override
    protected void initViewId() {
        mBtnCommit = (Button) findViewById(R.id.btn_finish);
        mEdName = (EditText) findViewById(R.id.edit_user_name);
        // This field supplies the signature value, whatever its view id suggests.
        mEdSignature = (EditText) findViewById(R.id.edit_user_email);
        mEtPwd = (EditText) findViewById(R.id.edit_password);
        mReEtPwd = (EditText) findViewById(R.id.edit_re_password);
        mEdCode = (EditText) findViewById(R.id.edit_verifycode);
    }

    @Override
    protected void setListener() {
        mBtnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Inputs are not trimmed, so a user name of only spaces passes the empty check, and any
        // stray space makes the code mismatch.
        String verifyCode = mEdCode.getText().toString();
        String userName = mEdName.getText().toString();
        String signature = mEdSignature.getText().toString();
        String password = mEtPwd.getText().toString();
        String rePassword = mReEtPwd.getText().toString();

        // Runs before any request, comparing against the code returned in the first step; for
        // example, expected "1234" and entered "1234 " fails here.
        if (!verifyCode.equals(mVerifyNumber)) {
            ToastManager.getInstance().showToast(this, "验证码不正确");
            return;
        }
        if (TextUtils.isEmpty(userName)) {
            ToastManager.getInstance().showToast(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(signature)) {
            ToastManager.getInstance().showToast(this, "请输入签名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastManager.getInstance().showToast(this, "请输入密码");
            return;
        }
        // The empty check above already covers password, so if this equality holds, rePassword is
        // non-empty too.
        if (!password.equals(rePassword)) {
            ToastManager.getInstance().showToast(this, "请确保两次输入密码一致");
            return;
        }

        commitUserInfo(userName,signature,password);
    }

    private void commitUserInfo(String username,String signature,String password){
        // Without a connection nothing is shown and no request is queued.
        if(isNetworkConnected()){
            showProgress("正在注册，请稍后",false,false);

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("username", username);
            paramsMap.put("mobile", mPhone);
            paramsMap.put("password", password);
            paramsMap.put("signature", signature);
            // Re-read from the field, not taken from mVerifyNumber; at click time the equality
            // check has already made them the same text.
            paramsMap.put("verify", mEdCode.getText().toString());
            LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=reg", paramsMap
                    , new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    Logger.log("response:"+response);
                    // Markup replies are not parsed as JSON; only a toast is shown.
                    if(response.trim().startsWith("<")){
                        ToastManager.getInstance().showToast(RegisterThreeActivity.this,"服务出错");
                    }else{
                        ResponseData responseData = JSON.parseObject(response,ResponseData.class);
                        //判断请求成功
                        if(responseData.getStatus().equals("1")){
                            ToastManager.getInstance().showToast(RegisterThreeActivity.this,responseData.getMsg());
                            // setResult comes before finish so that result code 2 reaches
                            // RegisterActivity's onActivityResult.
                            setResult(2);
                            finish();
                        }else{
                            ToastManager.getInstance().showToast(RegisterThreeActivity.this,responseData.getMsg());
                        }
                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    //提示错误信息
                    VolleyHelper.handleException(error,RegisterThreeActivity.this);
                }
            });

            //添加请求
            getRequestQueue().add(lifeRequest);
        }
    }
}
