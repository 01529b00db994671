/*
 * Shows a grid of the newest goods under a header view, loaded once from the server and opening
 * the goods detail screen when an item is tapped. initViewId finds the grid and inflates the
 * header, and initData then attaches the header and an empty adapter before the request fills the
 * adapter. A successful response replaces the adapter's list in one step, and there is no paging.
 */
package com.tang.app.life.zuixin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.view.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZuixinActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private LayoutInflater mLayoutInflater;
	private GridViewWithHeaderAndFooter mZuixinListView;
	private ZuixinAdapter mZuixinAdapter;
	private View mHeaderView;
	private int mCurrentRow = 100;
	private int mCurrentPage = 1;
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	protected int getLayout() {
		return R.layout.activity_zuixin;
	}

	@Override
	protected void initData() {
		// Built first because the adapter constructor below takes these options.
		initDisplayoptions();

		// The header is added before setAdapter, in the same order the news screen uses.
		mZuixinListView.addHeaderView(mHeaderView);
		mZuixinAdapter = new ZuixinAdapter(this, new ArrayList<GoodList>(),
				mDisplayImageOptions);
		mZuixinListView.setAdapter(mZuixinAdapter);

		initZuixinData();
	}

	private void initDisplayoptions() {
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	/**
	 * Sends one request with a blocking progress dialog that both listeners dismiss; with no
	 * network nothing is requested.
	 */
	private void initZuixinData() {
		if (isNetworkConnected()) {
			showProgress("正在获取数据,请稍后", false, false);
			Map<String, String> params = new HashMap<String, String>();
			Logger.log("params:" + params);
			// Uses the three-argument StringRequest, which sends a GET to the URL without the
			// params map.
			StringRequest stringRequest = new StringRequest(
					"http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getNewGoodsList",
					new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);
					dismissProgressDialog();
					// A body starting with "<" is an HTML page, so it is shown as a service error
					// and not parsed.
					if (response.trim().startsWith("<")) {
						// 服务器返回了页面
						ToastManager.getInstance().showToast(
								ZuixinActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response,
								ResponseData.class);
						if (responseData.getStatus().equals("1")) {
							// Here info is a JSON array of goods rather than an object, so it is
							// parsed straight into a list.
							List<GoodList> datas = JSON.parseArray(
									responseData.getInfo(), GoodList.class);
							mZuixinAdapter.setData(datas);
						} else {
							ToastManager.getInstance().showToast(
									ZuixinActivity.this, responseData.getMsg());
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, ZuixinActivity.this);
				}
			});
			getRequestQueue().add(stringRequest);
		}
	}

	@Override
	protected void initViewId() {
		mLayoutInflater = LayoutInflater.from(this);
		mZuixinListView = (GridViewWithHeaderAndFooter) this
				.findViewById(R.id.zuixin_list_view);
		mHeaderView = mLayoutInflater.inflate(
				R.layout.activity_zuixin_list_head, null);
	}

	@Override
	protected void setListener() {
		mZuixinListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 头部占据前两个位置
		int index = position - 2;
		// Position 2 maps to item 0; getCount returns 0 when the list is null, so every tap is
		// ignored until data arrives.
		if (index < 0 || index >= mZuixinAdapter.getCount()) {
			return;
		}
		Intent intent = new Intent(this, GoodsDetailsActivity.class);
		intent.putExtra("goods_id",
				mZuixinAdapter.getData().get(index).getGoods_id());
		startActivity(intent);
	}
}
