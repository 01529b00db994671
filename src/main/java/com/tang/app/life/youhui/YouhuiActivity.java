/*
 * Shows an auto-rotating banner above a list of goods, and both are fed by the same paged getNews
 * request with type 2. initViewId must run before initData, because initData uses the inflater,
 * header, pager and list that initViewId sets up. The first load gives new data to both adapters,
 * and each pull-up asks for the next page of goods. A Handler moves the banner on every two
 * seconds between onResume and onPause.
 */
package com.tang.app.life.youhui;

import android.content.Intent;
import android.os.Handler;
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
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.zixun.ZixunBannerAdapter;
import com.tang.app.life.zixun.ZixunData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouhuiActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2 {
    /**
     * Header row holding the banner ViewPager. It is added to the list before the list's adapter
     * is set.
     */
    private View mHeadView;
    private LayoutInflater mLayoutInflater;

    private ViewPager mViewPager;
    private ZixunBannerAdapter mZixunBannerAdapter;

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private YouhuiAdapter mYouhuiAdapter;

    /**
     * Page size sent as "rows". mCurrentPage is the last page requested successfully; it starts at
     * 1, and only loadMoreYouhuiData changes it.
     */
    private int mCurrentRow = 20;
    private int mCurrentPage = 1;


    /**
     * Shared by the banner and list adapters: it shows default_rectangle while loading, for an
     * empty URI and on failure, and caches images in memory and on disk.
     */
    private DisplayImageOptions mDisplayImageOptions;

    @Override
    protected int getLayout() {
        return R.layout.activity_youhui;
    }

    @Override
    protected void initData() {
        // The options must exist before the adapters below are built, because both adapters
        // receive them.
        initDisplayoptions();

        List<View> viewList = new ArrayList<View>();
        View view1 = mLayoutInflater.inflate(R.layout.activity_zixun_list_head_banner_v1, null);
        View view2 = mLayoutInflater.inflate(R.layout.activity_zixun_list_head_banner_v2, null);
        View view3 = mLayoutInflater.inflate(R.layout.activity_zixun_list_head_banner_v3, null);

        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        // The banner starts with three inflated pages and an empty ad list; setData supplies the
        // ads when the first response arrives.
        mZixunBannerAdapter = new ZixunBannerAdapter(this, viewList, new ArrayList<>(), mDisplayImageOptions);

        mViewPager.setAdapter(mZixunBannerAdapter);
        // addHeaderView is called before setAdapter, which older Android versions require for
        // header views.
        mListView.addHeaderView(mHeadView);

        mYouhuiAdapter = new YouhuiAdapter(this, new ArrayList<GoodList>(), mDisplayImageOptions);
        mListView.setAdapter(mYouhuiAdapter);
        initYouhuiData();
    }

    @Override
    protected void initViewId() {
        mLayoutInflater = LayoutInflater.from(this);
        mHeadView = mLayoutInflater.inflate(R.layout.activity_zixun_list_head, null);
        mViewPager = (ViewPager) mHeadView.findViewById(R.id.home_pager_v1);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.youhui_list_view);
        mListView = mPullToRefreshListView.getRefreshableView();

        // Only pulling from the end is enabled, so only onPullUpToRefresh fires, and
        // onPullDownToRefresh is left empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    private void initDisplayoptions() {
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_rectangle)
                .showImageForEmptyUri(R.drawable.default_rectangle)
                .showImageOnFail(R.drawable.default_rectangle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    private void initYouhuiData() {
        // When offline nothing is requested, so the banner and list stay empty until a later
        // pull-up succeeds.
        if (isNetworkConnected()) {
            showProgress("正在获取数据,请稍后", false, false);
            Map<String, String> map = new HashMap<String, String>();
            map.put("rows", mCurrentRow + "");
            map.put("page", mCurrentPage + "");
            map.put("type", "2");
            Logger.log("params:" + map);
            LifeRequest stringRequest = new LifeRequest(
                    "http://203.0.113.10/zishenghuo/app/index.php?m=home&c=index&a=getNews", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.log("response:" + response);
                    dismissProgressDialog();
                    // A body starting with "<" is an HTML error page, not JSON, so it is shown as
                    // a service error instead of being parsed.
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(YouhuiActivity.this, "服务出错");
                    } else {
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        // On status "1", the info field holds a second JSON document. Its ad list
                        // goes to the banner adapter and its goods go to the list adapter, both
                        // through setData.
                        if (responseData.getStatus().equals("1")) {
                            ZixunData zixunData = JSON.parseObject(responseData.getInfo(), ZixunData.class);
                            mZixunBannerAdapter.setData(zixunData.getAdList());

                            mYouhuiAdapter.setData(zixunData.getGoodList());
                        } else {
                            ToastManager.getInstance().showToast(YouhuiActivity.this, responseData.getMsg());
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    VolleyHelper.handleException(error, YouhuiActivity.this);
                }
            });
            getRequestQueue().add(stringRequest);
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(this);
        // The same click handler is set on both the inner list and the pull-to-refresh wrapper.
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first two positions are not goods rows, so they are ignored and the rest map to
        // position - 2 in the adapter data. For example, position 5 opens goods item 3.
        if (position < 2) {
            return;
        }
        Intent intent = new Intent(this, GoodsDetailsActivity.class);
        intent.putExtra("goods_id", mYouhuiAdapter.getData().get(position - 2).getGoods_id());
        startActivity(intent);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMoreYouhuiData();
    }

    private void loadMoreYouhuiData() {
        if (isNetworkConnected()) {
            // The page number is advanced before the request and stepped back on each failure
            // path: an HTML body, a status other than "1", or a network error. That way a failed
            // load retries the same page. Example: with page 1 loaded, a pull asks for page 2, and
            // on error the counter returns to 1.
            mCurrentPage++;
            Map<String, String> map = new HashMap<String, String>();
            map.put("rows", mCurrentRow + "");
            map.put("page", mCurrentPage + "");
            map.put("type", "2");
            Logger.log("params:" + map);
            LifeRequest stringRequest = new LifeRequest(
                    "http://203.0.113.10/zishenghuo/app/index.php?m=home&c=index&a=getNews", map, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // onRefreshComplete runs on every outcome, offline included, so the pull-up
                    // indicator is always reset.
                    mPullToRefreshListView.onRefreshComplete();
                    if (response.trim().startsWith("<")) {
                        ToastManager.getInstance().showToast(YouhuiActivity.this, "服务出错");
                        mCurrentPage--;
                    } else {
                        ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                        if (responseData.getStatus().equals("1")) {
                            ZixunData zixunData = JSON.parseObject(responseData.getInfo(), ZixunData.class);
                            // Goods from later pages are handed to addOldData instead of setData.
                            mYouhuiAdapter.addOldData(zixunData.getGoodList());
                        } else {
                            ToastManager.getInstance().showToast(YouhuiActivity.this, responseData.getMsg());
                            mCurrentPage--;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mPullToRefreshListView.onRefreshComplete();
                    mCurrentPage--;
                    VolleyHelper.handleException(error, YouhuiActivity.this);
                }
            });
            getRequestQueue().add(stringRequest);
        } else {
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the banner loop two seconds after the screen resumes. onPause removes pending
        // ticks, so the pager does not move while hidden.
        mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_PAGER, 2000);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeMessages(MESSAGE_CHANGE_PAGER);
    }

    /**
     * Message id for one banner step.
     */
    private static final int MESSAGE_CHANGE_PAGER = 0x01;

    // 自动轮播条显示下一个
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_CHANGE_PAGER:
                    int totalcount = mZixunBannerAdapter.getCount();
                    int currentitem = mViewPager.getCurrentItem();
                    // Each tick moves to the next page and wraps from the last page back to 0;
                    // with 3 pages the order is 0→1→2→0. The handler then posts the next tick
                    // itself, so the loop runs until onPause removes it.
                    int nextitem = (currentitem + 1 == totalcount) ? 0 : currentitem + 1;
                    mViewPager.setCurrentItem(nextitem, true);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_CHANGE_PAGER, 2000);
                    break;
                default:
                    break;

            }
        }

        ;
    };
}
