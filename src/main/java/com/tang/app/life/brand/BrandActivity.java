/*
 * Shows a paged list of brands fetched from the server, with pull-up-to-load-more. initData builds
 * the image options and an empty adapter, then loads page 1 and hands it to the adapter with
 * setData. Each pull-up raises mCurrentPage and appends the next page with addOldData. Every
 * failed load-more lowers the page again, so the next pull asks for the same page. Tapping a brand
 * opens CategoryNewActivity with its brand id.
 */
package com.tang.app.life.brand;

import android.content.Intent;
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
import com.tang.app.life.category.CategoryNewActivity;
import com.tang.app.life.domain.Brand;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView mBrandListView;
    private ListView mListView;
    private BrandAdapter mBrandAdapter;

    private DisplayImageOptions mDisplayImageOptions;

    /**
     * Page size sent as "rows". Nothing in this class changes it.
     */
    private int mCurrentRow = 20;
    /**
     * Last page requested. It starts at 1 for the first load.
     */
    private int mCurrentPage = 1;

    @Override
    protected int getLayout() {
        return R.layout.activity_brand;
    }

    @Override
    protected void initData() {
        // The options must exist before the adapter is built, since the adapter receives them.
        initDisplayoptions();
        mBrandAdapter = new BrandAdapter(this,new ArrayList<Brand>(),mDisplayImageOptions);
        mListView.setAdapter(mBrandAdapter);
        initBrandData();
    }

    private void initBrandData() {
        // Offline, the first load is skipped with no message and the list stays empty.
        if (isNetworkConnected()) {
            // Not cancelable. Both listeners below close it.
            showProgress("正在获取数据,请稍后", false, false);
            String url = "http://203.0.113.10/zishenghuo/app/index.php?c=brand&a=getBrandList";
            Map<String, String> map = new HashMap<String, String>();
            map.put("rows", "" + mCurrentRow);
            map.put("page", "" + mCurrentPage);
            Logger.log("params:" + map);
            LifeRequest stringRequest = new LifeRequest(url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dismissProgressDialog();
                    // Markup instead of JSON is reported as a service error, and the adapter keeps
                    // its empty list.
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(BrandActivity.this,"服务出错");
                    }else {
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        if (responseData.getStatus().equals("1")) {
                            List<Brand>list = JSON.parseArray(responseData.getInfo(),Brand.class);
                            // The first page goes to the adapter through setData, while later
                            // pages use addOldData.
                            mBrandAdapter.setData(list);
                        } else {
                            ToastManager.getInstance().showToast(BrandActivity.this, responseData.getMsg());
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    VolleyHelper.handleException(error,BrandActivity.this);
                }
            });
            getRequestQueue().add(stringRequest);
        }
    }

    private void initDisplayoptions() {
        // One placeholder covers loading, an empty URI and failure. Images are cached in memory
        // and on disk, and EXIF data is taken into account.
        mDisplayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_rectangle)
                .showImageForEmptyUri(R.drawable.default_rectangle).showImageOnFail(R.drawable.default_rectangle)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    protected void initViewId() {
        mBrandListView = (PullToRefreshListView) findViewById(R.id.brand_list);
        // The adapter is set on the inner ListView, while the wrapper handles the pull gestures.
        mListView = mBrandListView.getRefreshableView();
        // Only pulling up at the end of the list triggers a refresh, which is why
        // onPullDownToRefresh is empty.
        mBrandListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    protected void setListener() {
        mBrandListView.setOnItemClickListener(this);
        mBrandListView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this,CategoryNewActivity.class);
        // Subtracting one skips the list's header row, so tapping the first brand (position 1)
        // reads index 0.
        String brandID = mBrandAdapter.getData().get(position-1).getBrand_id();
        Logger.log("BrandActivity BrandId="+brandID);
        intent.putExtra("brand_id",brandID);
        startActivity(intent);
    }

    /**
     * Left empty because the PULL_FROM_END mode set in initViewId never starts a pull-down
     * refresh.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            loadMoreBrandData();
    }

    private void loadMoreBrandData(){
        if (isNetworkConnected()) {
            // Raised before the request, so with page 1 loaded this asks for page 2. Each failure
            // path below sets it back to 1.
            mCurrentPage++;
            String url = "http://203.0.113.10/zishenghuo/app/index.php?c=brand&a=getBrandList";
            Map<String, String> map = new HashMap<String, String>();
            map.put("rows", "" + mCurrentRow);
            map.put("page", "" + mCurrentPage);
            Logger.log("params:" + map);
            LifeRequest stringRequest = new LifeRequest(url, map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.log("response:"+response);
                    // The refresh indicator is stopped on every outcome, the offline branch
                    // included, so it does not keep spinning.
                    mBrandListView.onRefreshComplete();
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(BrandActivity.this,"服务出错");
                        // Rolls the page back so the next pull-up retries the page that failed.
                        mCurrentPage--;
                    }else {
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        if (responseData.getStatus().equals("1")) {
                            List<Brand>list = JSON.parseArray(responseData.getInfo(),Brand.class);
                            // The new page is passed with addOldData, unlike setData for the first
                            // load.
                            mBrandAdapter.addOldData(list);
                        } else {
                            ToastManager.getInstance().showToast(BrandActivity.this, responseData.getMsg());
                            mCurrentPage--;
                        }
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mBrandListView.onRefreshComplete();
                    // Same rollback for network or server errors reported by Volley.
                    mCurrentPage--;
                    VolleyHelper.handleException(error,BrandActivity.this);
                }
            });
            getRequestQueue().add(stringRequest);
        } else {
            // Offline, no page change is made and the indicator is only stopped.
            mBrandListView.onRefreshComplete();
        }
    }
}
