/*
 * Shows a paged grid of goods for one brand or category and opens GoodsDetailsActivity for the
 * tapped item. initViewId finds the pull-to-refresh grid, allows only pull-down at first and
 * blanks the footer labels. initData depends on that grid already being found: it attaches a
 * ZuixinAdapter, picks the category id from the intent and requests page 1. doGetGoods posts the
 * page request through Volley. Its response listener replaces the data on page 1, appends on later
 * pages, advances mCurpage and turns on pull-up once a full page of 10 has arrived.
 */
package com.tang.app.life.category;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.CategoryLeft;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.zuixin.ZuixinAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryMainListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private PullToRefreshGridView mPullRefreshListView;

	private ZuixinAdapter zuixinAdapter;

	/**
	 * Page number sent with the next request. It starts at 1, is reset to 1 on pull-down and is
	 * advanced only after a non-empty response.
	 */
	private int mCurpage = 1;
	
	private ImageLoader mImageLoader;
	
	private DisplayImageOptions mOptions;

	private String cat_id = "";
	/**
	 * Still null when the adapter is built in initData. Each successful response then replaces it
	 * with that page's parsed items.
	 */
	private List<GoodList> mlist;
	@Override
	protected int getLayout() {
		return R.layout.lay2;
	}

	private String mBrandId = null;
	private boolean isFromHome = false;
	@Override
	protected void initData() {
		mImageLoader  = ImageLoader.getInstance();
		mOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_square).showImageForEmptyUri(R.drawable.default_square)
		.showImageOnFail(R.drawable.default_square).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).build();
		
		zuixinAdapter = new ZuixinAdapter(this, mlist, mOptions);
		mPullRefreshListView.getRefreshableView().setAdapter(zuixinAdapter);
		
		// A "brandId" extra switches to brand mode, which sends type "brand". Without it, the
		// "category" extra is parsed as CategoryLeft JSON to get cat_id.
		mBrandId = getIntent().getStringExtra("brandId");
		if (mBrandId != null) {
			cat_id =mBrandId;
			isFromHome = true;
		}else {
			CategoryLeft leftDTO = JSON.parseObject(getIntent().getStringExtra("category"),CategoryLeft.class);
			cat_id = leftDTO.getCat_id();
		}

		
		showProgress("正在加载...", true, true);
		doGetGoods();
	}

	@Override
	protected void initViewId() {
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		// Only pull-down is allowed at first. Pull-up is enabled in onResponse after page 1
		// returns at least 10 items.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		hideBottomRefreshView();
	}

	@Override
	protected void setListener() {
		
		mPullRefreshListView.setOnItemClickListener(this);
	
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> pull) {
				// Resetting to page 1 makes the response replace the grid contents instead of
				// appending.
				mCurpage = 1;
				doGetGoods();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> pull) {
				// Requests mCurpage as already advanced by the previous successful response.
				doGetGoods();
			}
		});
		
	}
	
	/**
	 * Clears the footer's labels and drawable, so the pull-up footer shows only its refreshing
	 * text while more items load.
	 */
	public void hideBottomRefreshView() {
		ILoadingLayout endLoadingLayout = mPullRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLoadingLayout.setLastUpdatedLabel("");
		endLoadingLayout.setLoadingDrawable(null);
		endLoadingLayout.setRefreshingLabel("正在加载更多");
		endLoadingLayout.setReleaseLabel("");
		endLoadingLayout.setPullLabel("");
	}
	public void doGetGoods() {
		final Map<String,String> params = new HashMap<>();
		params.put("page", String.valueOf(mCurpage));
		// Page size is fixed at 10, matching the >= 10 check that decides whether more pages may
		// exist.
		params.put("rows", "10");
		params.put("catid", cat_id);
		if (isFromHome) {
			params.put("type", "brand");
		}else {
			params.put("type", "cat");
		}
		Logger.log("params:"+params);
		LifeRequest lifeRequest = new LifeRequest(
				Request.Method.POST, "http://203.0.113.10/shop/app/index.php?c=goods&a=getGoodsListByCate",params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Both listeners end the refresh animation and dismiss the progress
						// dialog, so neither stays visible after success or failure.
						mPullRefreshListView.onRefreshComplete();
						dismissProgressDialog();
						Logger.log("response:" + response);
						// Any body that starts as an HTML page is treated as a failed login and is not
						// parsed as JSON.
						if (response.trim().startsWith("<")) {
							ToastManager.getInstance().showToast(
									CategoryMainListActivity.this,"登录失败");
						} else {
							ResponseData data = JSON.parseObject(response,
									ResponseData.class);
							// Status "1" marks success, and info then carries a JSON array of
							// GoodList. Any other status shows the server's msg.
							if (data.getStatus().equals("1")) {
								String info = data.getInfo();
								mlist = JSON.parseArray(info,
												GoodList.class);
								int size = mlist.size();
								
								if (size > 0) {
									// On page 1 with 10 items, the grid is filled, pull-up is
									// enabled and mCurpage becomes 2. With 7 items, the grid is
									// filled but mCurpage stays 1 and pull-up stays off. On later
									// pages, any non-empty result is appended and the page
									// advances.
									if (mCurpage == 1) {
										zuixinAdapter.setData(mlist);
										if (mlist.size() >= 10) {
											mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
											mCurpage++;
										}
									} else {
										mCurpage = mCurpage + 1;
										zuixinAdapter.addOldData(mlist);
									}
								} else {
									// An empty page shows a toast and installs a centered text
									// view as the grid's empty view. That view appears only while
									// the adapter has no items.
									ToastManager.getInstance().showToast(CategoryMainListActivity.this,"暂无更多数据");
									TextView view = new TextView(CategoryMainListActivity.this);
									view.setGravity(Gravity.CENTER);
									view.setText("暂无商品");
									mPullRefreshListView.setEmptyView(view);
								}
							} else {
								ToastManager.getInstance().showToast(
										CategoryMainListActivity.this,
										data.getMsg());
							}
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						mPullRefreshListView.onRefreshComplete();
						// Network and server errors are passed to VolleyHelper for user-facing
						// handling.
						VolleyHelper.handleException(error, CategoryMainListActivity.this);
					}
				});
		LifeApplication.getRequestQueue().add(lifeRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(CategoryMainListActivity.this, GoodsDetailsActivity.class);
		// The position indexes the adapter's current data list, which holds every page loaded so
		// far.
		intent.putExtra("goods_id",zuixinAdapter.getData().get(position).getGoods_id());
		startActivity(intent);
		
	}
	
	
}
