/*
 * Shows the user's saved delivery addresses in a list and adds new ones through a form below it.
 * initData reads the launching intent's come_from extra, attaches an empty adapter and fetches the
 * list. A successful add clears the form and fetches the whole list again, so the adapter shows
 * the server's copy. When the extra is come_from_settle, tapping a row returns that address as
 * JSON and finishes; otherwise row taps do nothing. Each request is sent only when the network is
 * connected, and its response or error dismisses the progress dialog.
 */
package com.tang.app.life.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.domain.Address;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.StringUtils;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址管理，从结算界面进入时点击选择收货地址
 */
public class AddressManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Intent keys and values shared with callers: a caller puts COME_FROM_SETTLE under COME_FROM
	 * to turn on picking, and reads the chosen address back from ADDRESS_DATA.
	 */
	public static final String COME_FROM = "come_from";
	public static final String COME_FROM_SETTLE = "come_from_settle";
	public static final String ADDRESS_DATA = "address_data";

	private ListView mListView;
	private EditText mConsigneeEditText;
	private EditText mMobileEditText;
	private EditText mAddressEditText;
	private Button mAddButton;
	/**
	 * Holds the rows last loaded from the server; onItemClick indexes its data by list position.
	 */
	private AddressAdapter mAddressAdapter;
	// 是否从结算界面进入
	private boolean mIsFromSettle;

	@Override
	protected int getLayout() {
		return R.layout.activity_address_manager;
	}

	@Override
	protected void initData() {
		// Calling equals on the constant means a missing extra gives false instead of throwing, so
		// picking stays off.
		mIsFromSettle = COME_FROM_SETTLE.equals(getIntent().getStringExtra(COME_FROM));
		// Starts empty so the ListView has an adapter before the request answers.
		mAddressAdapter = new AddressAdapter(this, new ArrayList<Address>());
		// Uses mListView, so initViewId must already have run.
		mListView.setAdapter(mAddressAdapter);
		initAddressData();
	}

	@Override
	protected void initViewId() {
		mListView = (ListView) findViewById(R.id.address_list);
		mConsigneeEditText = (EditText) findViewById(R.id.address_consignee);
		mMobileEditText = (EditText) findViewById(R.id.address_mobile);
		mAddressEditText = (EditText) findViewById(R.id.address_detail);
		mAddButton = (Button) findViewById(R.id.address_add_button);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
		mAddButton.setOnClickListener(this);
	}

	/**
	 * 获取收货地址列表
	 */
	private void initAddressData() {
		// With no connection nothing is requested, the list keeps its rows and no message is shown
		// here.
		if (isNetworkConnected()) {
			showProgress("正在获取收货地址信息", false, false);
			Map<String, String> params = new HashMap<>();
			// The user id saved in preferences; if none was saved, the concatenation sends the
			// text null.
			params.put("uid", "" + SharePreferenceUtil.getInstance(this).getString("user_id_key"));
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/app/index.php?c=user&a=getUserAddressById", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					Logger.log("response:" + response);
					// A body starting with < is an HTML page, not JSON, so it is reported as a
					// service error without parsing.
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(AddressManagerActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// Status 1 means success: info holds a JSON array of addresses, which
						// replaces the adapter's list. Any other status shows the server's msg.
						if (responseData.getStatus().equals("1")) {
							List<Address> list = JSON.parseArray(responseData.getInfo(), Address.class);
							mAddressAdapter.setData(list);
						} else {
							ToastManager.getInstance().showToast(AddressManagerActivity.this, responseData.getMsg());
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, AddressManagerActivity.this);
				}
			});
			getRequestQueue().add(lifeRequest);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_add_button:
			addAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * 添加收货地址
	 */
	private void addAddress() {
		// Values are trimmed, so a field holding only spaces counts as empty.
		String consignee = mConsigneeEditText.getText().toString().trim();
		String mobile = mMobileEditText.getText().toString().trim();
		String address = mAddressEditText.getText().toString().trim();
		// Checks run in form order and stop at the first failure, so each tap shows at most one
		// toast.
		if (TextUtils.isEmpty(consignee)) {
			ToastManager.getInstance().showToast(this, "请输入收货人");
			return;
		}
		if (TextUtils.isEmpty(mobile)) {
			ToastManager.getInstance().showToast(this, "请输入手机号");
			return;
		}
		// The format check runs only after the emptiness check passes.
		if (!StringUtils.isMobileNumber(mobile)) {
			ToastManager.getInstance().showToast(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(address)) {
			ToastManager.getInstance().showToast(this, "请输入收货地址");
			return;
		}
		if (isNetworkConnected()) {
			showProgress("正在添加收货地址", false, false);
			Map<String, String> params = new HashMap<>();
			params.put("uid", "" + SharePreferenceUtil.getInstance(this).getString("user_id_key"));
			// The same trimmed values that passed validation are the ones sent.
			params.put("consignee", consignee);
			params.put("mobile", mobile);
			params.put("address", address);
			Logger.log("params:" + params);
			LifeRequest lifeRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=user&a=addAddress", params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					dismissProgressDialog();
					Logger.log("response:" + response);
					if (response.trim().startsWith("<")) {
						ToastManager.getInstance().showToast(AddressManagerActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response, ResponseData.class);
						// The server's msg is shown on success and on failure.
						ToastManager.getInstance().showToast(AddressManagerActivity.this, responseData.getMsg());
						if (responseData.getStatus().equals("1")) {
							mConsigneeEditText.setText("");
							mMobileEditText.setText("");
							mAddressEditText.setText("");
							// Only on success are the fields cleared and the list fetched again,
							// so the new entry appears as the server stored it. On failure the
							// typed values stay.
							initAddressData();
						}
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, AddressManagerActivity.this);
				}
			});
			getRequestQueue().add(lifeRequest);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Outside the settle flow the rows are for display only.
		if (!mIsFromSettle) {
			return;
		}
		Intent intent = new Intent();
		// position indexes the adapter's current list. The Address goes back as JSON text, so the
		// caller must parse it.
		intent.putExtra(ADDRESS_DATA, JSON.toJSONString(mAddressAdapter.getData().get(position)));
		// Result code 3 carries the address back to the activity that started this one for a
		// result.
		setResult(3, intent);
		finish();
	}

	/**
	 * 收货地址列表
	 */
	private static class AddressAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private List<Address> mList;

		public AddressAdapter(Context context, List<Address> list) {
			mLayoutInflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			// A null list counts as no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public List<Address> getData() {
			return mList;
		}

		/**
		 * Keeps the given list reference instead of copying it, then redraws.
		 */
		public void setData(List<Address> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A row is inflated and its TextViews cached in a ViewHolder tag
			// only when no view is offered, so findViewById runs once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.activity_address_manager_list_item, null);
				holder.consignee = (TextView) convertView.findViewById(R.id.address_item_consignee);
				holder.mobile = (TextView) convertView.findViewById(R.id.address_item_mobile);
				holder.address = (TextView) convertView.findViewById(R.id.address_item_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each field gets a label prefix; the values are shown as they came from the server.
			holder.consignee.setText("收货人:" + mList.get(position).getConsignee());
			holder.mobile.setText("联系电话:" + mList.get(position).getMobile());
			holder.address.setText("收货地址:" + mList.get(position).getAddress());
			return convertView;
		}

		private static class ViewHolder {
			private TextView consignee;
			private TextView mobile;
			private TextView address;
		}
	}
}
