/*
 * Shows the signed-in user's collected goods in a pull-to-refresh list, loaded from the server in
 * pages of 20 rows. initData builds the adapter and loads page 1. Pulling from the end of the list
 * loads the next page and appends it. A cancel from the adapter deletes that record on the server
 * and then reloads from page 1. mCurrentPage is shared by all three requests: the load-more path
 * raises it before sending and lowers it again on any failure, so a failed page is asked for again
 * next time. Tapping a row opens the goods details screen for that item.
 */
package com.tang.app.life.collect;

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
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.domain.Collect;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏
 */
public class CollectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, CancelCollectListener {
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    //商品
    private CollectAdapter mCollectAdapter;
    private DisplayImageOptions mDisplayImageOptions;
    private int mCurrentRow = 20; //每页20条
    private int mCurrentPage = 1; //默认第一页

    @Override
    protected int getLayout() {
        return R.layout.activity_collect;
    }

    @Override
    protected void initData() {
        initDisplayOptions();
        // The adapter starts empty, and this activity is passed as its cancel listener, so taps on
        // a row's cancel view come back to onCancel.
        mCollectAdapter = new CollectAdapter(this, new ArrayList<Collect>(), mDisplayImageOptions, this);
        mListView.setAdapter(mCollectAdapter);
        initCollectData();
    }

    @Override
    protected void initViewId() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.collect_list);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Only pulling from the end is enabled, so onPullUpToRefresh is the callback in use, and
        // it loads more.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    /**
     * 商品图片属性设置
     */
    private void initDisplayOptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_square) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_square) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build(); // 构建完成
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsDetailsActivity.class);
        intent.putExtra("come_from", "com_from_brand");
        // The collected item is read at position - 1, so the first data row is expected at
        // position 1 of the ListView.
        intent.putExtra("goods_id", mCollectAdapter.getData().get(position - 1).getGoods_id());
        startActivity(intent);
    }

    /**
     * 获取收藏数据
     */
    private void initCollectData() {
        // Without a network the method returns before showing progress or sending anything, and
        // the list stays as it was.
        if (!isNetworkConnected())
            return;
        showProgress("正在获取数据，请稍后", false, false);
        Map<String, String> map = new HashMap<>();
        // uid is the stored user id. loadMoreCollectData sends the same three params with a later
        // page.
        map.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key"));
        map.put("rows", mCurrentRow + "");
        map.put("page", "" + mCurrentPage);

        Logger.log("params:" + map);
        LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=GetcollectGoodsList", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("response:" + response);
                        dismissProgressDialog();
                        // A body that starts as an HTML page is treated as a server error page and never
                        // reaches the JSON parser.
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(CollectActivity.this, "服务出错");
                            return;
                        }
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        // Status "1" replaces the whole list with this page. Any other status
                        // empties the list and shows the server's message.
                        if (responseData.getStatus().equals("1")) {
                            List<Collect> list = JSON.parseArray(responseData.getInfo(), Collect.class);
                            mCollectAdapter.setData(list);
                        } else {
                            mCollectAdapter.setData(new ArrayList<Collect>());
                            ToastManager.getInstance().showToast(CollectActivity.this, responseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                VolleyHelper.handleException(error, CollectActivity.this);
            }
        });

        getRequestQueue().add(stringRequest);
    }

    /**
     * Left empty, since the mode set in initViewId never starts a pull from the top.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMoreCollectData();
    }

    /**
     * 加载更多收藏数据
     */
    private void loadMoreCollectData() {
        if (!isNetworkConnected()) {
            // onRefreshComplete is called on every exit so the pull-up indicator stops.
            mPullToRefreshListView.onRefreshComplete();
            return;
        }
        // Raised before the request so the params carry the next page. For example, it goes from 1
        // to 2, and back to 1 if that request fails.
        mCurrentPage++;  //页数加1
        Map<String, String> map = new HashMap<>();
        map.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key"));
        map.put("rows", mCurrentRow + "");
        map.put("page", "" + mCurrentPage);

        Logger.log("params:" + map);
        LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=GetcollectGoodsList", map,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mPullToRefreshListView.onRefreshComplete();
                if (response.trim().startsWith("<")) {
                    ToastManager.getInstance().showToast(CollectActivity.this, "服务出错");
                    mCurrentPage--;
                    return;
                }
                ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                if (responseData.getStatus().equals("1")) {
                    List<Collect> list = JSON.parseArray(responseData.getInfo(), Collect.class);
                    // Appends to the rows already shown rather than replacing them; mCurrentPage
                    // keeps its raised value.
                    mCollectAdapter.addOldData(list);
                } else {
                    ToastManager.getInstance().showToast(CollectActivity.this, responseData.getMsg());
                    mCurrentPage--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullToRefreshListView.onRefreshComplete();
                mCurrentPage--;
                VolleyHelper.handleException(error, CollectActivity.this);
            }
        });

        getRequestQueue().add(stringRequest);
    }

    @Override
    public void onCancel(String id) {
        // Called by CollectAdapter with the row's rec_id. With no network there is no request and
        // no feedback.
        if (!isNetworkConnected())
            return;
        showProgress("正在取消该收藏商品", false, false);
        Map<String, String> map = new HashMap<>();
        map.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key"));
        map.put("rec_id", id);

        Logger.log("params:" + map);
        LifeRequest stringRequest = new LifeRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=delCollectGood", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(CollectActivity.this, "服务出错");
                            return;
                        }
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        if (responseData.getStatus().equals("1")) {
                            // On success the paging restarts: page 1 is fetched and replaces the
                            // list, so rows loaded by earlier pull-ups disappear until they are
                            // pulled again.
                            mCurrentPage = 1;
                            initCollectData();
                        } else {
                            ToastManager.getInstance().showToast(CollectActivity.this, responseData.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                VolleyHelper.handleException(error, CollectActivity.this);
            }
        });

        getRequestQueue().add(stringRequest);
    }
}
