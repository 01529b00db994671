/*
 * Screen for writing a review of one ordered item. The item arrives as a JSON string in the
 * GOODS_DATA extra, is parsed into OrderChildData and shown in the header views. initData writes
 * into views found by initViewId, so initViewId must run first. The commit menu item checks the
 * text, shows a progress dialog and posts goods_id, content and uid. On status 1 it saves
 * shared-preference flags that the order list fragments check before reloading, then closes the
 * screen.
 */
package com.tang.app.life.order;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.ToastManager;

import java.util.HashMap;
import java.util.Map;

public class ActivityCommentOrder extends BaseActivity {
    public static final String ORDER_GOODS_ID = "order_goods_id";
    /**
     * Intent extra key whose value is the item as a JSON string; initData parses it into
     * OrderChildData.
     */
    public static final String GOODS_DATA = "goods_data";

    private ImageView good_image;
    private TextView good_name;
    private TextView good_price;
    private TextView good_num;
    private TextView good_attr;

    private OrderChildData mOrderChildData;
    private EditText mEdit;
    private String mGoodsId;

    @Override
    protected int getLayout() {
        return R.layout.activity_comment_layout;
    }

    @Override
    protected void initData() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            // Precondition: this extra must hold a JSON object for OrderChildData, because every
            // line below dereferences mOrderChildData.
            mOrderChildData = JSON.parseObject(intent.getStringExtra(GOODS_DATA), OrderChildData.class);
        }

        // init DisplayImageOptions
        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();
        // One placeholder drawable covers loading, an empty URL and failure. Images are cached in
        // memory and on disk, and EXIF orientation is applied.
        ImageLoader.getInstance().displayImage(mOrderChildData.getGoods_img(), good_image, mDisplayImageOptions);
        good_name.setText(mOrderChildData.getGoods_name());
        // Appends a fixed suffix to the quantity, so a count of 3 shows as 3 followed by that
        // suffix.
        good_num.setText(mOrderChildData.getGoods_number() + "件");
        good_price.setText(mOrderChildData.getGoods_price());
        good_attr.setText(mOrderChildData.getGoods_attr());
    }

    @Override
    protected void initViewId() {
        good_image = (ImageView) findViewById(R.id.goods_image);
        good_name = (TextView) findViewById(R.id.goods_name);
        good_price = (TextView) findViewById(R.id.goods_price);
        good_num = (TextView) findViewById(R.id.goods_num);
        good_attr = (TextView) findViewById(R.id.goods_attr);
        mEdit = (EditText) findViewById(R.id.edit_comment);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the commit item is reported as handled whether or not a request was
        // sent.
        boolean result = true;
        int id = item.getItemId();
        if (id == R.id.comment_commit) {
            // Blank or whitespace-only text only shows a toast and sends nothing.
            if (mEdit.getText().toString().trim().length() == 0) {
                ToastManager.getInstance().showToast(this, "请输入评价内容");
            } else {
                // The dialog is shown before the request because both the response callback and
                // the error callback dismiss it.
                showProgress("正在发布评论...", true, true);
                doCommitComment();
            }
        } else {
            // Home closes the screen but still falls through to the superclass, whose result is
            // returned.
            if (id == android.R.id.home) {
                finish();
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // 提交评论（访问服务器）
    public void doCommitComment() {
        // Shared application queue; Volley sends the request off the UI thread and delivers the
        // callbacks on the main thread.
        RequestQueue mQueue = LifeApplication.getRequestQueue();
        String url = "http://203.0.113.10/shop/app/index.php?c=goods&a=addGoodsComment";

        Map<String, String> params = new HashMap<String, String>();
        params.put("goods_id", mOrderChildData.getGoods_id());
        params.put("content", mEdit.getText().toString().trim());
        // The user id saved under user_id_key is sent as uid.
        params.put("uid", SharePreferenceUtil.getInstance(ActivityCommentOrder.this).getString("user_id_key"));

        LifeRequest request = new LifeRequest(Request.Method.POST, url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        Logger.log("response:" + response);
                        // A body that starts with < is treated as an HTML page rather than JSON,
                        // and only a generic toast is shown.
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(ActivityCommentOrder.this, "服务出错");
                        } else {
                            ResponseData data = JSON.parseObject(response, ResponseData.class);
                            // Status 1 means success; any other status shows the server message
                            // and keeps the screen open, so the user can submit again.
                            if (data.getStatus().equals("1")) {
                                // order_needs_update is the key the order fragments read in
                                // onHiddenChanged to decide whether to reload their lists.
                                SharePreferenceUtil.getInstance(ActivityCommentOrder.this).saveString("order_needs_update", "order_needs_update");
                                SharePreferenceUtil.getInstance(ActivityCommentOrder.this).saveString("order_needs_all", "order_needs_all");
                                ToastManager.getInstance().showToast(ActivityCommentOrder.this, data.getMsg());
                                finish();
                            } else {
                                ToastManager.getInstance().showToast(ActivityCommentOrder.this, data.getMsg());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // The dialog is closed first, then the failure is passed to VolleyHelper with this
                // activity as context.
                VolleyHelper.handleException(error, ActivityCommentOrder.this);
            }
        });
        mQueue.add(request);
    }
}
