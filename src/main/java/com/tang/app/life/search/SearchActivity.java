/*
 * Searches goods by keyword. Tapping the search icon reads the trimmed text, shows a cancelable
 * progress dialog and posts the keyword. On status "1" the reply's info is parsed into a list of
 * GoodList and shown in a pull-to-refresh list whose pulling is disabled. The adapter is built
 * once, on the first successful result, with the shared ImageLoader and the options from initData;
 * later results replace its data through setNewsData. Errors go to VolleyHelper, and other
 * statuses show the server message.
 */
package com.tang.app.life.search;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.category.CategoryListAdapter;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
    private EditText mSearchEditText;
    private ImageView mSearchIv;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Each successful search replaces this list outright; results are never appended.
     */
    private List<GoodList> mlist;
    /**
     * Null until the first successful search, then reused for every later result.
     */
    private CategoryListAdapter categoryListAdapter;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {
        mImageLoader = ImageLoader.getInstance();
        // The same placeholder is used while loading, for an empty URI and on failure; images are
        // cached in memory and on disk, follow EXIF orientation and get a corner radius of 20
        // pixels.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    protected void initViewId() {
        mSearchEditText = (EditText) findViewById(R.id.category_search);
        mSearchIv = (ImageView) findViewById(R.id.category_search_iv);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Pull gestures are off, so the view acts as a plain list and results arrive only from the
        // search icon.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void setListener() {
        mSearchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mSearchEditText.getText().toString().trim();
                // The progress dialog is shown here rather than in doSearchByName, so a direct
                // caller of that method gets a dismissal but no dialog.
                if (!TextUtils.isEmpty(name)) {
                    showProgress("正在搜索...", true, true);
                    doSearchByName(name);
                } else {
                    ToastManager.getInstance().showToast(SearchActivity.this, "请输入搜索关键字");
                }
            }
        });
    }

    /**
     * Queues the request directly on the application-wide LifeApplication queue, with no
     * connection check first.
     */
    public void doSearchByName(String name) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("keyword",String.valueOf(name));
        LifeRequest lifeRequest = new LifeRequest(Request.Method.POST,
                "http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=searchGoods", paramsMap
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgressDialog();

                Logger.log("response:" + response);
                if (response.trim().startsWith("<")) {
                    ToastManager.getInstance().showToast(SearchActivity.this, "登录失败");
                } else {
                    ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                    //判断请求成功
                    if (responseData.getStatus().equals("1")) {
                        String info = responseData.getInfo();
                        mlist = JSON.parseArray(info, GoodList.class);
                        // The first success creates the adapter and attaches it to the inner
                        // ListView; later successes only swap the data.
                        if (categoryListAdapter == null) {
                            categoryListAdapter = new CategoryListAdapter(SearchActivity.this, mlist, mImageLoader, mOptions);
                            mPullRefreshListView.getRefreshableView().setAdapter(categoryListAdapter);
                        } else {
                            categoryListAdapter.setNewsData(mlist);
                        }
                    } else {

                        ToastManager.getInstance().showToast(SearchActivity.this, responseData.getMsg());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed on this error path as well, so a failed search does not leave the
                // dialog showing.
                dismissProgressDialog();
                //提示错误信息
                VolleyHelper.handleException(error, SearchActivity.this);
            }
        });

        //添加请求
        LifeApplication.getRequestQueue().add(lifeRequest);
    }

}
