/*
 * Signs a user in with a username and password, and opens the register and forgot-password
 * screens. The login button checks that both fields are filled, then posts them to the login
 * endpoint. A success status yields a user parsed from the response info. That user's chat token
 * is passed to RongIM to connect, and the profile fields are written to shared preferences under
 * fixed keys before the screen closes. Failures show the server message in a toast or are handed
 * to VolleyHelper.
 */
package com.tang.app.life.login;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.domain.User;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.register.RegisterActivity;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	private EditText mUseNameEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private TextView mRegisterTextView;
	private TextView mForgetTextView;

	@Override
	protected int getLayout() {
		return R.layout.activity_login;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViewId() {
		mUseNameEditText = (EditText) findViewById(R.id.user_name);
		mPasswordEditText = (EditText) findViewById(R.id.user_password);
		mLoginButton = (Button) findViewById(R.id.user_login);
		mRegisterTextView = (TextView) findViewById(R.id.user_register);
		mForgetTextView = (TextView) findViewById(R.id.user_forget);
	}

	@Override
	protected void setListener() {
		mRegisterTextView.setOnClickListener(this);
		mForgetTextView.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches the three clickable views registered in setListener; other ids do nothing.
		switch (v.getId()){
			case R.id.user_login:
				gotoLogin();
				break;
			case R.id.user_register:
				gotoRegister();
				break;
			case R.id.user_forget:
				gotoForget();
				break;
			default:
				break;
		}
	}

	private void gotoLogin(){
		String username = mUseNameEditText.getText().toString();
		String password = mPasswordEditText.getText().toString();
		// Only the first empty field is reported, with the username checked before the password.
		if(TextUtils.isEmpty(username)){
			ToastManager.getInstance().showToast(LoginActivity.this, "用户名不能为空");
		}else if(TextUtils.isEmpty(password)){
			ToastManager.getInstance().showToast(LoginActivity.this, "密码不能为空");
		}else {
			// Without a network connection the request is not sent and no progress dialog appears.
			if (isNetworkConnected()) {
				showProgress("正在登录,请稍后", true, true);
				Map<String, String> params = new HashMap<>();
				params.put("username", username);
				params.put("password", password);
				LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=login", params,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger.log("login response received");
								dismissProgressDialog();
								// A body starting with "<" is markup rather than JSON, so it is
								// reported as a failed login without parsing.
								if(response.trim().startsWith("<")){
									ToastManager.getInstance().showToast(LoginActivity.this, "登录失败");
								}else {
									ResponseData responseData = JSON.parseObject(response, ResponseData.class);
									// Status "1" saves the parsed user and then closes the screen;
									// any other status leaves the screen open and shows the server
									// message.
									if (responseData.getStatus().equals("1")) {
										User user = JSON.parseObject(responseData.getInfo(), User.class);
										saveUserInfo(user);
										finish();
									} else {
										ToastManager.getInstance().showToast(LoginActivity.this, responseData.getMsg());
									}
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						// Network and HTTP errors go to VolleyHelper after the progress dialog is
						// dismissed, so the dialog never stays up on failure.
						VolleyHelper.handleException(error, LoginActivity.this);
					}
				});
				getRequestQueue().add(lifeRequest);
			}
		}
	}

	private void initRongyun(User user){
		RongIM.init(this);
		String token = user.getRongyun_token();
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					Log.d("Connect:", "Login successfully.");
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					Log.d("Connect:", "Login failed.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveUserInfo(User user){
		String token = user.getRongyun_token();
		try {
			// The connection runs asynchronously and its callbacks only log. The preferences below
			// are therefore written whether or not it succeeds, and an exception thrown by connect
			// is printed without stopping the saving.
			RongIM.connect(token, new RongIMClient.ConnectCallback() {
				@Override
				public void onSuccess(String s) {
					Log.d("Connect:", "Login successfully.");
				}

				@Override
				public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					Log.d("Connect:", "Login failed.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each profile value is stored as a string under its own key, and the chat token is stored
		// again under "token" at the end.
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_id_key", user.getUser_id());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_name_key", user.getUser_name());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_phone_key", user.getMobile_phone());
		// Sex "0" is stored as 女 and "1" as 男; any other value writes nothing, so a gender saved
		// earlier stays in place.
		if(user.getSex().equals("0")){
			SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_gender_key", "女");
		}else if(user.getSex().equals("1")){
			SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_gender_key", "男");
		}
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_logo_key", user.getHeader());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_signatur_key", user.getSignature());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("user_address_key", user.getAddress());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("money", user.getUser_money());
		SharePreferenceUtil.getInstance(LoginActivity.this).saveString("token", user.getRongyun_token());
	}

	private void gotoRegister(){
		// Starts registration on top of this screen, which stays in the back stack for the user to
		// return to.
		Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
		startActivity(intent);
	}

	private void gotoForget(){
		// Opens the password reset screen, which finishes itself after a successful reset and
		// returns here.
		Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
		startActivity(intent);
	}
}
