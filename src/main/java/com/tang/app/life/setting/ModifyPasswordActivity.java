/*
 * Changes the signed-in user's password from a three-field form. A tap on save checks the fields
 * locally, then posts the old and new passwords with the saved user id. The server's message is
 * shown either way, and the screen closes only when the status is 1. Nothing is sent while the
 * network is down.
 */
package com.tang.app.life.setting;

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

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText mOldPasswordEditText;
	private EditText mNewPasswordEditText;
	private EditText mNewPasswordRepeatEditText;
	private Button mPasswordSaveButton;

	@Override
	protected int getLayout() {
		return R.layout.activity_modify_password;
	}

	/**
	 * Nothing to load; the form starts empty.
	 */
	@Override
	protected void initData() {

	}

	@Override
	protected void initViewId() {
		mOldPasswordEditText = (EditText) findViewById(R.id.modify_old_password);
		mNewPasswordEditText = (EditText) findViewById(R.id.modify_new_password);
		mNewPasswordRepeatEditText = (EditText) findViewById(R.id.modify_new_password_repeat);
		mPasswordSaveButton = (Button) findViewById(R.id.modify_password_save);
	}

	@Override
	protected void setListener() {
		mPasswordSaveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.modify_password_save:
				updatePassword();
				break;
			default:
				break;
		}
	}

	private void updatePassword() {
		// Passwords are not trimmed, unlike the address form, so spaces count as characters.
		String oldPassword = mOldPasswordEditText.getText().toString();
		String newPassword = mNewPasswordEditText.getText().toString();
		String reNewPassword = mNewPasswordRepeatEditText.getText().toString();
		if (TextUtils.isEmpty(oldPassword)) {
			ToastManager.getInstance().showToast(ModifyPasswordActivity.this, "原密码不能为空");
			return;
		}
		if (TextUtils.isEmpty(newPassword)) {
			ToastManager.getInstance().showToast(ModifyPasswordActivity.this, "新密码不能为空");
			return;
		}
		// The repeat is compared only with the new password. An empty repeat fails here, because
		// the new password was already found non-empty.
		if (!reNewPassword.equals(newPassword)) {
			ToastManager.getInstance().showToast(ModifyPasswordActivity.this, "两次输入密码不一致");
			return;
		}
		// Reached only when all three checks pass; each check stops at its first failure with a
		// single toast.
		modifyPassword(oldPassword, newPassword);
	}

	private void modifyPassword(String oldPassword, String newPassword) {
		// Offline, the tap does nothing and no message is shown here.
		if (isNetworkConnected()) {
			showProgress("正在修改密码，请稍后", false, false);
			Map<String, String> params = new HashMap<>();
			// If no id was saved, the concatenation sends the text null.
			params.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key") + "");
			params.put("oldPwd", oldPassword);
			params.put("newPwd", newPassword);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=editPassword", params,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							dismissProgressDialog();
							Logger.log("response:" + response);
							// An HTML body is reported as a service error without parsing.
							if (response.trim().startsWith("<")) {
								ToastManager.getInstance().showToast(ModifyPasswordActivity.this, "服务出错");
							} else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								ToastManager.getInstance().showToast(ModifyPasswordActivity.this, responseData.getMsg());
								// Only success closes the screen; on failure the typed values stay
								// for another try.
								if (responseData.getStatus().equals("1")) {
									finish();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissProgressDialog();
							VolleyHelper.handleException(error, ModifyPasswordActivity.this);
						}
					});
			getRequestQueue().add(lifeRequest);
		}
	}
}
