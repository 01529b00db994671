/*
 * Resets a forgotten password through two server calls, one per button. Requesting a code reads
 * the phone field and posts it to the verification endpoint. On success it keeps the returned code
 * and the phone number in fields and starts a 90-second countdown that locks the code button.
 * Saving checks the typed code against the kept one and compares the two new-password fields
 * locally. It then posts the new password, the kept phone number and the typed code to the reset
 * endpoint, and closes the screen on success. A code must therefore be requested before saving can
 * pass its first check.
 */
package com.tang.app.life.login;

import android.os.CountDownTimer;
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
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码界面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{
	private EditText mPhoneEditText;
	private Button mVerifyCodeButton;
	private EditText mVerifyCodeEditText;
	private EditText mNewPasswordEditText;
	private EditText mNewPasswordRepeatEditText;
	private Button mPasswordSaveButton;
	/**
	 * Phone number captured at the last code request; the reset request sends this value, not
	 * whatever the phone field holds at save time.
	 */
	private String mPhoneNumber;
	/**
	 * Code returned by a successful code request; it stays null until then, so any save attempt
	 * fails the code check without contacting the server.
	 */
	private String mVerifyNumber;

	@Override
	protected int getLayout() {
		return R.layout.activity_forget_password;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViewId() {
		mPhoneEditText = (EditText) findViewById(R.id.user_phone);
		mVerifyCodeButton = (Button) findViewById(R.id.verify_code_button);
		mVerifyCodeEditText = (EditText) findViewById(R.id.user_verify_code);
		mNewPasswordEditText = (EditText) findViewById(R.id.user_new_password);
		mNewPasswordRepeatEditText = (EditText) findViewById(R.id.user_new_password_repeat);
		mPasswordSaveButton = (Button) findViewById(R.id.password_save);
	}

	@Override
	protected void setListener() {
		mVerifyCodeButton.setOnClickListener(this);
		mPasswordSaveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Routes clicks from the two buttons registered in setListener; any other view id is
		// ignored.
		switch (v.getId()){
			case R.id.verify_code_button:
				getVerifyCode();
				break;
			case R.id.password_save:
				updatePassword();
				break;
			default:
				break;
		}
	}

	private void getVerifyCode(){
		mPhoneNumber = mPhoneEditText.getText().toString();
		// An empty phone field only shows a toast; nothing is sent and no countdown starts.
		if(TextUtils.isEmpty(mPhoneNumber)){
			ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "请输入手机号");
			return;
		}else{
			requestVerifyCode(mPhoneNumber);
		}

	}

	private void requestVerifyCode(String phone){
		// Without a network connection nothing is sent and no progress dialog is shown.
		if (isNetworkConnected()) {
			showProgress("正在获取验证码，请稍后", false, false);
			Map<String, String> params = new HashMap<>();
			params.put("mobile", phone);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=index&a=getVerify", params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							// A body starting with "<" is markup, such as a server error page,
							// rather than JSON, so it is reported as a service error instead of
							// being parsed.
							if(response.trim().startsWith("<")){
								ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "服务出错");
							}else {
								Logger.log("verify response received");
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								// Status "1" means success: the server message is shown, the code
								// is read from the info JSON and the countdown starts; any other
								// status re-enables the code button and shows the server message.
								if (responseData.getStatus().equals("1")) {
									ToastManager.getInstance().showToast(ForgetPasswordActivity.this, responseData.getMsg());
									VerifyData verifyData = JSON.parseObject(responseData.getInfo(), VerifyData.class);
									mVerifyNumber = verifyData.getVerify();
									// 90000 ms total in 1000 ms steps, so the button counts down
									// for about ninety seconds.
									TimeCount time = new TimeCount(90000, 1000);
									time.start();
								} else {
									mVerifyCodeButton.setEnabled(true);
									ToastManager.getInstance().showToast(ForgetPasswordActivity.this, responseData.getMsg());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgressDialog();
							VolleyHelper.handleException(error, ForgetPasswordActivity.this);
						}
					});
			getRequestQueue().add(lifeRequest);
		}
	}

	// 倒计时
	private class TimeCount extends CountDownTimer {
		/**
		 * Drives the code button: each tick disables it and shows the seconds left, and the finish
		 * restores its label and enables it again.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mVerifyCodeButton.setEnabled(false);
			// Integer division truncates, so 45300 ms left shows "45S".
			mVerifyCodeButton.setText(millisUntilFinished / 1000 + "S");
		}

		@Override
		public void onFinish() {
			mVerifyCodeButton.setEnabled(true);
			mVerifyCodeButton.setText("获取验证码");
		}
	}


	private void updatePassword(){
		String verifyCode = mVerifyCodeEditText.getText().toString();
		String newPassword = mNewPasswordEditText.getText().toString();
		String reNewPassword = mNewPasswordRepeatEditText.getText().toString();
		// The checks run in this order and stop at the first failure: wrong code, then an empty
		// password, then a mismatch between the two entries.
		if(!verifyCode.equals(mVerifyNumber)){
			ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "验证码不正确");
			return;
		}
		if(TextUtils.isEmpty(newPassword)){
			ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "新密码不能为空");
			return;
		}
		if (!reNewPassword.equals(newPassword)){
			ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "两次输入密码不一致");
			return;
		}
		modifyPassword(newPassword);
	}

	private void modifyPassword(String newPassword){
		if (isNetworkConnected()) {
			showProgress("正在找回密码，请稍后", false, false);
			Map<String, String> params = new HashMap<>();
			params.put("newPwd", newPassword);
			params.put("mobile", mPhoneNumber);
			// Sends the typed code, which already equals mVerifyNumber once updatePassword's check
			// has passed.
			params.put("verify", mVerifyCodeEditText.getText().toString());
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=resetPassword", params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							Logger.log("response:" + response);
							if(response.trim().startsWith("<")){
								ToastManager.getInstance().showToast(ForgetPasswordActivity.this, "服务出错");
							}else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								// A success status closes the screen after showing the server
								// message; a failure keeps the user here with the message.
								if (responseData.getStatus().equals("1")) {
									ToastManager.getInstance().showToast(ForgetPasswordActivity.this, responseData.getMsg());
									finish();
								} else {
									ToastManager.getInstance().showToast(ForgetPasswordActivity.this, responseData.getMsg());
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgressDialog();
							VolleyHelper.handleException(error, ForgetPasswordActivity.this);
						}
					});
			getRequestQueue().add(lifeRequest);
		}
	}
}
