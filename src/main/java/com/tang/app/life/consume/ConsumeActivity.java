/*
 * Lists the user's vouchers fetched from the server and, when opened from settlement, lets the
 * user pick one to return. initData reads the intent and sums price times count over the passed
 * goods into mShopsMoney. It then installs an empty adapter and sends the request, and the
 * response fills that adapter. A tap compares the voucher's threshold with that sum and, if it is
 * met, returns the voucher as JSON with result code 4. initData uses mListView, so initViewId must
 * have run before it.
 */
package com.tang.app.life.consume;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.Consume;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.CalculatorUtil;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消费券列表，从结算界面进入时点击选择消费券
 */
public class ConsumeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Intent keys: COME_FROM carries the caller tag compared with COME_FROM_SETTLE, SHOPS_DATA a
	 * JSON ConsumeData, and CONSUME_DATA the chosen voucher's JSON in the result.
	 */
	public static final String COME_FROM = "come_from";
	public static final String COME_FROM_SETTLE = "come_from_settle";
	public static final String SHOPS_DATA = "shops_data";
	public static final String CONSUME_DATA = "consume_data";

	private ListView mListView;
	private ConsumeAdapter mConsumeAdapter;
	// 是否从结算界面进入
	private boolean mIsFromSettle;
	// 该类商品的总价格
	private double mShopsMoney = 0.0;

	@Override
	protected int getLayout() {
		return R.layout.activity_consume;
	}

	@Override
	protected void initData() {
		// A missing or different COME_FROM value makes the list view-only, since onItemClick then
		// returns at once.
		mIsFromSettle = COME_FROM_SETTLE.equals(getIntent().getStringExtra(COME_FROM));
		String shopsData = getIntent().getStringExtra(SHOPS_DATA);
		// Without goods data the total stays 0.0, so any voucher with a positive threshold is
		// refused.
		if (shopsData != null) {
			ConsumeData consumeData = JSON.parseObject(shopsData, ConsumeData.class);
			for (Shops shops : consumeData.getList()) {
				// Each price string is parsed as a double before being multiplied by its count; a
				// price that is not a number throws NumberFormatException here.
				mShopsMoney = CalculatorUtil.add(mShopsMoney, CalculatorUtil.mul(Double.parseDouble(shops.getPrice()), shops.getCount()));
			}
		}
		// The adapter starts empty, so taps and counts work before the response arrives; setData
		// later replaces its contents.
		mConsumeAdapter = new ConsumeAdapter(this, new ArrayList<Consume>());
		mListView.setAdapter(mConsumeAdapter);
		initConsumeData();
	}

	@Override
	protected void initViewId() {
		mListView = (ListView) findViewById(R.id.consume_list);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 获取消费券数据
	 */
	private void initConsumeData() {
		// Offline, no request is sent and the list stays empty.
		if (isNetworkConnected()) {
			showProgress("正在获取数据，请稍后", false, false);
			Map<String, String> params = new HashMap<>();
			// Appending an empty string turns a missing id into the text null instead of a null
			// value.
			params.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key") + "");
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=getConsumeList", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					Logger.log("response:" + response);
					// A body starting with < is treated as an HTML error page and reported rather
					// than parsed as JSON.
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(ConsumeActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// Status 1 means success, and info holds the voucher array as a JSON
						// string; any other status shows the server's msg.
						if (responseData.getStatus().equals("1")) {
							List<Consume> list = JSON.parseArray(responseData.getInfo(), Consume.class);
							mConsumeAdapter.setData(list);
						} else {
							ToastManager.getInstance().showToast(ConsumeActivity.this, responseData.getMsg());
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, ConsumeActivity.this);
				}
			});
			getRequestQueue().add(lifeRequest);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!mIsFromSettle) {
			return;
		}
		// The position indexes the adapter's current data, so it matches the row only while the
		// list shows that same data.
		Consume consume = mConsumeAdapter.getData().get(position);
		// 满tallmoney元可以使用
		if (mShopsMoney < consume.getTallmoney()) {
			ToastManager.getInstance().showToast(this, "未满" + consume.getTallmoney() + "元,不能使用该消费券");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra(CONSUME_DATA, JSON.toJSONString(consume));
		// The caller receives the voucher under result code 4, as a JSON string rather than a
		// Serializable.
		setResult(4, intent);
		finish();
	}
}
