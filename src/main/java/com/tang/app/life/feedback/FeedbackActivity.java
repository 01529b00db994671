/*
 * Feedback screen: the user types text, and the save menu item sends it with the stored user id to
 * a server endpoint through the activity's Volley request queue. A progress dialog is shown while
 * the request runs, and both the success and error callbacks dismiss it. A response whose status
 * is "1" shows a success toast and closes the page; other answers show a failure toast.
 */
package com.tang.app.life.feedback;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends BaseActivity {
	
	private EditText mEditText;

	@Override
	protected int getLayout() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void initViewId() {
		mEditText = (EditText) findViewById(R.id.feed_edit);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void setListener() {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the save item is handled here; any other item goes to the superclass, whose result
		// is returned.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.feed_save:
			saveFeedBackInfo();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * 保存意见反馈信息
	 */
	private void saveFeedBackInfo() {
		String feedInfo = mEditText.getText().toString();
		// Empty input only shows a hint and sends nothing.
		if (TextUtils.isEmpty(feedInfo)) {
			ToastManager.getInstance().showToast(FeedbackActivity.this, "请输入反馈信息");
		} else if(isNetworkConnected()) {
			showProgress("正在提交反馈信息", false, false);
			Map<String, String> parmas = new HashMap<String, String>();
			parmas.put("content", feedInfo);
			parmas.put("uid", "" +SharePreferenceUtil.getInstance(this).getString("user_id_key"));
			// Both listeners are anonymous inner classes, so they hold a reference to this
			// activity until the request completes.
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=Feedback", parmas, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					// A reply starting with "<" is taken as an HTML page rather than JSON and is
					// reported as a server error without parsing.
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(FeedbackActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// Status "1" means the feedback was saved; finish() then closes the
						// screen.
						if (responseData.getStatus().equals("1")) { // 反馈成功
							ToastManager.getInstance().showToast(FeedbackActivity.this, "提交反馈信息成功");
							finish();
						} else {
							ToastManager.getInstance().showToast(FeedbackActivity.this, "提交反馈信息失败");
						}
					}
				}
			}, new Response.ErrorListener() {
				// 网络访问错误监听
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, FeedbackActivity.this);
				}
			});
			// The request only runs once queued; the callbacks above fire later, after this method
			// has returned.
			getRequestQueue().add(lifeRequest);
		}
	}
}
