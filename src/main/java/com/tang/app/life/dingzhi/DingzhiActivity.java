/*
 * Shows a pull-to-refresh grid of goods in one of two categories, chosen with two radio buttons,
 * and loads them page by page from a server. Clicking a button resets the page to 1 and fetches
 * under a progress dialog, replacing the adapter's list. Pulling up from the end fetches the next
 * page for the category held in mCurrentPosition and appends it. Both paths parse a JSON envelope
 * whose info field holds the goods array, and tapping a cell opens GoodsDetailsActivity with that
 * item's goods id.
 */
package com.tang.app.life.dingzhi;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DingzhiActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private RadioButton mDangaoButton;
	private RadioButton mXinhuaButton;
	private PullToRefreshGridView mPullToRefreshGridView;
	private DingZhiAdapter mDingZhiAdapter;
	private GridView mGridView;
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * 请求每页的数量
	 */
	private int mCurrentRow = 40;
	/**
	 * 当前请求第几页的数据
	 */
	private int mCurrentPage = 1;

	/**
	 * 指定当前点击的位置
	 * 0代表蛋糕
	 * 1代表鲜花
	 */
	private int mCurrentPosition = 0;

	@Override
	protected int getLayout() {
		return R.layout.activity_dingzhi;
	}

	@Override
	protected void initData() {
		initDisplayOptions();
		// Starts with an empty ArrayList rather than null because addOldData appends to this list
		// in place. mGridView is assigned in initViewId, so that method must have run before this
		// one.
		mDingZhiAdapter = new DingZhiAdapter(this, new ArrayList<GoodList>(), mDisplayImageOptions);
		mGridView.setAdapter(mDingZhiAdapter);

		//初始化蛋糕分类数据
		initDangaoData();
	}

	@Override
	protected void initViewId() {
		mDangaoButton = (RadioButton) findViewById(R.id.dingzhi_dan_gao);
		mXinhuaButton = (RadioButton) findViewById(R.id.dingzhi_xian_hua);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.dingzhi_gridview);
		mGridView = mPullToRefreshGridView.getRefreshableView();

		// Only pulling up from the bottom is enabled, which is why onPullDownToRefresh does
		// nothing; page 1 is reloaded only through initData and the buttons.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void initDisplayOptions() {
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();
	}

	@Override
	protected void setListener() {
		mXinhuaButton.setOnClickListener(this);
		mDangaoButton.setOnClickListener(this);
		mPullToRefreshGridView.setOnItemClickListener(this);
		mPullToRefreshGridView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each button sets the category flag read by onPullUpToRefresh and resets paging. It then
		// reloads page 1, so the grid is replaced rather than appended to.
		switch (view.getId()) {
			case R.id.dingzhi_dan_gao:
				//点击蛋糕按钮
				mCurrentPosition = 0;
				mCurrentPage = 1;
				initDangaoData();
				break;

			case R.id.dingzhi_xian_hua:
				//点击鲜花按钮
				mCurrentPosition = 1;
				mCurrentPage = 1;
				initXianhuaData();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailsActivity.class);
		intent.putExtra("come_from", "com_from_brand");
		// The goods id is read from the adapter's current list, so after a category switch it
		// comes from the newly loaded items.
		intent.putExtra("goods_id", mDingZhiAdapter.getData().get(position).getGoods_id());
		startActivity(intent);
	}

	/**
	 * 获取蛋糕的列表数据
	 */
	private void initDangaoData() {
		// Without a connection nothing is requested and the grid keeps its current items.
		if (isNetworkConnected()) {
			showProgress("正在获取数据,请稍后", false, false);
			Map<String, String> map = new HashMap<String, String>();
			// The request asks for mCurrentRow items of page mCurrentPage; both callers of this
			// method leave the page at 1.
			map.put("rows", "" + mCurrentRow);
			map.put("page", "" + mCurrentPage);
			// The two category loaders differ only in this catid value and share the same URL,
			// parsing and adapter handling.
			map.put("catid", "4");
			Logger.log("params:" + map);
			LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsListByCate&type=cat", map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.log("response:" + response);
							dismissProgressDialog();
							// A body that starts as an HTML page is treated as a server error page and is
							// not parsed as JSON.
							if (response.trim().startsWith("<")) {
								ToastManager.getInstance().showToast(DingzhiActivity.this, "服务出错");
							} else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								// A status of "1" means the info field holds a JSON array of
								// goods, which replaces the adapter's list. Any other status shows
								// the server's msg and leaves the grid unchanged.
								if (responseData.getStatus().equals("1")) {
									List<GoodList> list = JSON.parseArray(responseData.getInfo(), GoodList.class);
									mDingZhiAdapter.setData(list);
								} else {
									ToastManager.getInstance().showToast(DingzhiActivity.this, responseData.getMsg());
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, DingzhiActivity.this);
				}
			});

			// The request runs on the queue supplied by the base class, and both of its callbacks
			// dismiss the progress dialog.
			getRequestQueue().add(stringRequest);
		}
	}

	/**
	 * 获取鲜花的列表数据
	 */
	private void initXianhuaData() {
		if (isNetworkConnected()) {
			showProgress("正在获取数据,请稍后", false, false);
			Map<String, String> map = new HashMap<String, String>();
			map.put("rows", "" + mCurrentRow);
			map.put("page", "" + mCurrentPage);
			map.put("catid", "5");
			Logger.log("params:" + map);
			LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsListByCate&type=cat", map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.log("response:" + response);
							dismissProgressDialog();
							if (response.trim().startsWith("<")) {
								ToastManager.getInstance().showToast(DingzhiActivity.this, "服务出错");
							} else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								if (responseData.getStatus().equals("1")) {
									List<GoodList> list = JSON.parseArray(responseData.getInfo(), GoodList.class);
									mDingZhiAdapter.setData(list);
								} else {
									ToastManager.getInstance().showToast(DingzhiActivity.this, responseData.getMsg());
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, DingzhiActivity.this);
				}
			});

			getRequestQueue().add(stringRequest);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Chooses the next-page loader from the category last picked by a button. mCurrentPosition
		// starts at 0, which matches the cake list loaded in initData.
		if (mCurrentPosition == 0) {
			loadMoreDangaoData();
		} else if (mCurrentPosition == 1) {
			loadMoreXianhuaData();
		}
	}

	/**
	 * 获取更多的蛋糕数据
	 */
	private void loadMoreDangaoData() {
		if (isNetworkConnected()) {
			// The page is advanced before sending and stepped back on each failure path, so a
			// failed pull asks for the same page again. For example, after page 1 a pull requests
			// page 2; an error returns mCurrentPage to 1, and the next pull requests 2 once more.
			mCurrentPage++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("rows", "" + mCurrentRow);
			map.put("page", "" + mCurrentPage);
			map.put("catid", "4");
			Logger.log("params:" + map);
			LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsListByCate&type=cat", map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The pull indicator is released first in both callbacks and in the
							// offline branch below, so the grid leaves its refreshing state
							// whatever the outcome.
							mPullToRefreshGridView.onRefreshComplete();

							if (response.trim().startsWith("<")) {
								ToastManager.getInstance().showToast(DingzhiActivity.this, "服务出错");
								mCurrentPage--;
							} else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								if (responseData.getStatus().equals("1")) {
									List<GoodList> list = JSON.parseArray(responseData.getInfo(), GoodList.class);
									// Appends the new page after the items already shown instead
									// of replacing them.
									mDingZhiAdapter.addOldData(list);
								} else {
									ToastManager.getInstance().showToast(DingzhiActivity.this, responseData.getMsg());
									mCurrentPage--;
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mPullToRefreshGridView.onRefreshComplete();
					mCurrentPage--;
					VolleyHelper.handleException(error, DingzhiActivity.this);
				}
			});

			getRequestQueue().add(stringRequest);
		} else {
			// With no connection the page is not advanced, so the next pull asks for the same
			// page.
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	/**
	 * 获取更多的鲜花数据
	 */
	private void loadMoreXianhuaData() {
		if (isNetworkConnected()) {
			// Mirrors loadMoreDangaoData with the other catid, including the
			// advance-then-roll-back handling of mCurrentPage.
			mCurrentPage++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("rows", "" + mCurrentRow);
			map.put("page", "" + mCurrentPage);
			map.put("catid", "5");
			Logger.log("params:" + map);
			LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsListByCate&type=cat", map,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mPullToRefreshGridView.onRefreshComplete();
							if (response.trim().startsWith("<")) {
								ToastManager.getInstance().showToast(DingzhiActivity.this, "服务出错");
								mCurrentPage--;
							} else {
								ResponseData responseData = JSON.parseObject(response, ResponseData.class);
								if (responseData.getStatus().equals("1")) {
									List<GoodList> list = JSON.parseArray(responseData.getInfo(), GoodList.class);
									mDingZhiAdapter.addOldData(list);
								} else {
									ToastManager.getInstance().showToast(DingzhiActivity.this, responseData.getMsg());
									mCurrentPage--;
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mPullToRefreshGridView.onRefreshComplete();
					mCurrentPage--;
					VolleyHelper.handleException(error, DingzhiActivity.this);
				}
			});

			getRequestQueue().add(stringRequest);
		} else {
			mPullToRefreshGridView.onRefreshComplete();
		}
	}
}
