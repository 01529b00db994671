/*
 * Shows a news-style goods list under a header whose banner pages rotate on their own, with
 * page-by-page loading when the list is pulled up. initViewId builds the views and must run before
 * initData, because initData uses the inflater and the views it sets. initData builds the image
 * options and adapters, then requests the first page. Each response fills both the goods list and
 * the banner ads, while pull-up loads later pages and appends them. The banner Handler is started
 * in onResume and stopped in onPause, and mCurrentPage is shared between the first load and later
 * loads.
 */
package com.tang.app.life.zixun;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.home.AdsData;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZixunActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

	private LayoutInflater mLayoutInflater;
	private View mHeadView;
	private ViewPager mViewPager;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mZixunListView;

	private ZixunBannerAdapter mZixunBannerAdapter;
	private ZixunAdapter mZixunAdapter;
	/**
	 * Page size, sent as the "rows" parameter on every request.
	 */
	private int mCurrentRow = 40;
	/**
	 * One-based page number; loadMoreZixunData raises it before a request and lowers it again when
	 * that request fails.
	 */
	private int mCurrentPage = 1;
	/**
	 * Option set 1 uses the rectangular placeholder for banner images, and set 2 uses the square
	 * one for list rows.
	 */
	private DisplayImageOptions mDisplayImageOptions1;
	private DisplayImageOptions mDisplayImageOptions2;
	// 轮播：每 2 秒切换到下一页，末页后回到第一页
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int totalcount = mZixunBannerAdapter.getCount();
				int currentItem = mViewPager.getCurrentItem();
				// With 3 banner pages, current item 2 gives 2 + 1 == 3, so the pager wraps to item
				// 0; item 0 moves to item 1.
				int item = currentItem + 1 == totalcount ? 0 : currentItem + 1;
				mViewPager.setCurrentItem(item, true);
				// The handler posts the next message to itself, so the rotation keeps running
				// until onPause removes the pending message.
				sendEmptyMessageDelayed(1, 2000);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected int getLayout() {
		return R.layout.activity_zixun;
	}

	@Override
	protected void initData() {

		// Runs first because both adapter constructors below take these option objects.
		initDisplayoptions();

		List<View> viewList = new ArrayList<View>();
		View view1 = mLayoutInflater.inflate(
				R.layout.activity_zixun_list_head_banner_v1, null);
		View view2 = mLayoutInflater.inflate(
				R.layout.activity_zixun_list_head_banner_v2, null);
		View view3 = mLayoutInflater.inflate(
				R.layout.activity_zixun_list_head_banner_v3, null);
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);

		// The banner adapter starts with an empty ad list, and the first successful response
		// supplies the ads.
		mZixunBannerAdapter = new ZixunBannerAdapter(this, viewList,
				new ArrayList<AdsData>(), mDisplayImageOptions1);
		mViewPager.setAdapter(mZixunBannerAdapter);

		// The header is attached before setAdapter, because older ListView versions reject headers
		// added after an adapter is set.
		mZixunListView.addHeaderView(mHeadView);
		mZixunAdapter = new ZixunAdapter(this, new ArrayList<GoodList>(),
				mDisplayImageOptions2);
		mZixunListView.setAdapter(mZixunAdapter);
		mZixunListView.setHeaderDividersEnabled(false);

		initZixunData();
	}

	/**
	 * Loads page mCurrentPage with a blocking progress dialog; with no network it does nothing,
	 * and both listeners dismiss the dialog.
	 */
	private void initZixunData() {
		if (isNetworkConnected()) {
			showProgress("正在获取数据,请稍后", false, false);
			Map<String, String> params = new HashMap<String, String>();
			params.put("rows", "" + mCurrentRow);
			params.put("page", "" + mCurrentPage);
			params.put("type", "1");
			Logger.log("params:" + params);
			LifeRequest stringRequest = new LifeRequest(
					"http://203.0.113.10/zishenghuo/app/index.php?m=home&c=index&a=getNews",
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Logger.log("response:" + response);
					dismissProgressDialog();
					// A body that starts as an HTML page is shown
					// as a service error and is not parsed.
					if (response.trim().startsWith("<")) {
						// 服务器返回了页面
						ToastManager.getInstance().showToast(
								ZixunActivity.this, "服务出错");
					} else {
						ResponseData responseData = JSON.parseObject(response,
								ResponseData.class);
						// Status "1" means success, and info holds a nested JSON string that is
						// parsed a second time into ZixunData.
						if (responseData.getStatus().equals("1")) {
							ZixunData data = JSON.parseObject(
									responseData.getInfo(), ZixunData.class);

							// The first load replaces the list contents instead of appending to
							// them, and sets the banner ads in the same step.
							mZixunAdapter.setData(data.getGoodList());
							mZixunBannerAdapter.setData(data.getAdList());
						} else {
							ToastManager.getInstance().showToast(
									ZixunActivity.this, responseData.getMsg());
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dismissProgressDialog();
					VolleyHelper.handleException(error, ZixunActivity.this);
				}
			});
			getRequestQueue().add(stringRequest);
		}
	}

	@Override
	protected void initViewId() {
		mLayoutInflater = LayoutInflater.from(this);
		mHeadView = mLayoutInflater.inflate(
				R.layout.activity_zixun_list_head, null);
		mViewPager = (ViewPager) mHeadView.findViewById(R.id.home_pager_v1);

		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.zixun_list_view);
		// Only pull-from-end is enabled, so onPullUpToRefresh is the only refresh callback that
		// fires.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mZixunListView = mPullToRefreshListView.getRefreshableView();
	}

	private void initDisplayoptions() {
		mDisplayImageOptions1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_rectangle)
				.showImageForEmptyUri(R.drawable.default_rectangle)
				.showImageOnFail(R.drawable.default_rectangle).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		mDisplayImageOptions2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	protected void setListener() {
		mZixunListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表前有两个头部视图
		int index = position - 2;
		// Position 2 maps to row 0 and position 5 to row 3; header taps and positions past the
		// data are ignored.
		if (index < 0 || index >= mZixunAdapter.getData().size()) {
			return;
		}
		Intent intent = new Intent(this, GoodsDetailsActivity.class);
		intent.putExtra("goods_id",
				mZixunAdapter.getData().get(index).getGoods_id());
		startActivity(intent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// 下拉刷新，目前不考虑
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// 上拉刷新
		loadMoreZixunData();
	}

	/**
	 * Fetches the next page and appends it, keeping mCurrentPage in step with the last page that
	 * loaded successfully.
	 */
	private void loadMoreZixunData() {
		if (isNetworkConnected()) {
			// The page is raised before the request is sent; each failure path lowers it, so the
			// next pull retries the same page.
			mCurrentPage++;
			Map<String, String> params = new HashMap<String, String>();
			params.put("rows", "" + mCurrentRow);
			params.put("page", "" + mCurrentPage);
			params.put("type", "1");
			Logger.log("params:" + params);
			LifeRequest stringRequest = new LifeRequest(
					"http://203.0.113.10/zishenghuo/app/index.php?m=home&c=index&a=getNews",
					params, new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					// The refresh indicator is cleared on every response path before the body is
					// inspected.
					mPullToRefreshListView.onRefreshComplete();
					if (response.trim().startsWith("<")) {
						// 服务器返回了页面
						ToastManager.getInstance().showToast(
								ZixunActivity.this, "服务出错");
						mCurrentPage--;
					} else {
						ResponseData responseData = JSON.parseObject(response,
								ResponseData.class);
						if (responseData.getStatus().equals("1")) {
							ZixunData data = JSON.parseObject(
									responseData.getInfo(), ZixunData.class);
							// Later pages are appended below the existing rows, and the banner ads
							// are left unchanged.
							mZixunAdapter.addOldData(data.getGoodList());
						} else {
							ToastManager.getInstance().showToast(
									ZixunActivity.this, responseData.getMsg());
							mCurrentPage--;
						}
					}
				}

			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mPullToRefreshListView.onRefreshComplete();
					mCurrentPage--;
					VolleyHelper.handleException(error, ZixunActivity.this);
				}
			});
			getRequestQueue().add(stringRequest);
		} else {
			// With no network the pull indicator is still cleared, so the list does not stay stuck
			// in the refreshing state, and the page number is not touched.
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the banner rotation 2 seconds after the screen becomes visible.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the pending rotation message so the banner stops advancing while the screen is
		// paused.
		mHandler.removeMessages(1);
	}

}
