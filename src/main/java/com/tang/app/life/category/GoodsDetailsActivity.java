/*
 * Shows one product's detail screen: it loads the goods record for the id passed in the intent,
 * fills a scrolling header (banner gallery, prices and counts), and swaps the adapter of the
 * pull-to-refresh list below it between three tabs: the HTML description, paged comments and paged
 * sales records. initData sets up the action bar, reads mGoodsId, shows a progress dialog and
 * starts the details request, whose response stores mGoodsDetails and calls showGoodsDetails.
 * Which tab is active is held only in the selected flags of mTabTv1 to mTabTv3, and the refresh
 * listener reads those flags to decide which list to page. The page counters mCommentCurpage and
 * mSaleRecordCurpage are shared by the tab clicks, the refresh callbacks and the response
 * handlers. Buying, adding to the cart, collecting and the chat menu item all check login first
 * and open LoginActivity when no user is logged in.
 */
package com.tang.app.life.category;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.domain.CommentDTO;
import com.tang.app.life.domain.GoodsDetails;
import com.tang.app.life.domain.ResponseData;
import com.tang.app.life.domain.SalesRecord;
import com.tang.app.life.exception.VolleyHelper;
import com.tang.app.life.login.LoginActivity;
import com.tang.app.life.main.MainActivity;
import com.tang.app.life.network.LifeRequest;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.StringUtils;
import com.tang.app.life.util.ToastManager;
import com.tang.app.life.util.UserUtil;
import com.tang.app.life.view.MyGallery;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the goods id that initIntentValue reads and that every request in this
     * class sends to the server.
     */
    public static final String GOODS_ID = "goods_id";
    /**
     * Extra key put on the MainActivity intent when the chat icon is tapped, next to the same
     * marker saved in shared preferences.
     */
    public static final String COME_FROM = "come_from";
    public static final String COME_FROM_BRAND = "com_from_brand";
    private LayoutInflater mLayoutInflater;
    /**
     * Inflated with no parent and added as a list header, so it scrolls above whichever tab
     * adapter is currently set.
     */
    private View mHeaderView;

    private DisplayImageOptions mOptions;
    private DisplayImageOptions mDisplayImageOptions;
    private LinearLayout mIndicatorLayout;
    protected Animation mShadowEnter;
    protected Animation mShadowExit;
    private MyGallery gallery;
    private PullToRefreshListView listView;
    private ImageLoader mImageLoader;
    /**
     * Accumulated "all" comments across pages: replaced by the parsed list on page 1 and extended
     * by addAll on later pages.
     */
    private List<CommentDTO> mAllCommentList;

    private TextView mTabTv1;
    private TextView mTabTv2;
    private TextView mTabTv3;
    private TextView mGoldNewPrice;
    private TextView mGoleOldPrice;
    private TextView mGoldTitle;
    private TextView mSalesNum;
    private TextView mCommentNum;
    private TextView mApraisNum;
    private ImageView mGoldState;
    private ImageView mChatIv;
    private ImageView mAddShoppingCarIv;
    private ImageView mBuyIv;
    /**
     * Null until the details request succeeds; the buy and cart handlers check for null before
     * they build the purchase popup.
     */
    private GoodsDetails mGoodsDetails;
    private CategoryCommentAdapter mCommentAdapter;
    private CategorySalesRecordAdapter mSaleRecordAdater;
    /**
     * Holds only the most recently parsed page of sales records, not all loaded pages.
     */
    private List<SalesRecord> mList;
    /**
     * Next sales page to request; set to 1 when the tab is first opened or pulled down, and
     * advanced by the response handler.
     */
    private int mSaleRecordCurpage = 1;
    /**
     * Next comment page to request; reset to 1 on each tab 2 click and pull-down, and advanced
     * only by a successful response.
     */
    private int mCommentCurpage = 1;
    private String mGoodsId;
    private ActionBar mActionBar;
    /**
     * Created once, lazily, either by the runnable posted in showGoodsDetails or by a tab 1 click,
     * and reused after that.
     */
    WebViewAdapter mWebAdapter;

    /**
     * Created with no looper, so it binds to the thread that builds the activity; used only to
     * post runnables, and handleMessage adds nothing to the default.
     */
    Handler mHandler = new Handler
            () {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_category;
    }

    @Override
    protected void initData() {
        // The id must be read before doGetGoodsDetials, because the request URL concatenates
        // mGoodsId; if the extra is missing, getStringExtra gives null and the URL ends in "null".
        setActionBar();
        initIntentValue();
        // Both the success and the error listener of the details request dismiss this dialog.
        showProgress("正在加载...", true, true);
        doGetGoodsDetials();
    }

    private void initIntentValue() {
        Intent intent = getIntent();
        if (intent != null) {
            mGoodsId = intent.getStringExtra(GOODS_ID);
        }
    }

    public GoodsDetails getGoodsDetails() {
        return mGoodsDetails;
    }

    private void setActionBar() {
        mActionBar = getSupportActionBar();
        // Requires a theme that provides a support action bar; otherwise getSupportActionBar
        // returns null and this call throws.
        mActionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void initViewId() {
        // Logs disk reads, disk writes and network access made on this thread; the policy stays
        // for the rest of the process, not just this screen.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // penaltyDeath makes a leaked SQLite or closable object log and then kill the whole
        // process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        mLayoutInflater = LayoutInflater.from(this);
        // Header views are looked up in mHeaderView; the list and the three action icons below
        // come from the activity layout itself.
        mHeaderView = mLayoutInflater.inflate(R.layout.activity_gold_details_header, null);
        gallery = (MyGallery) mHeaderView.findViewById(R.id.campus_gallery);
        mIndicatorLayout = (LinearLayout) mHeaderView.findViewById(R.id.campus_point_layout);
        mGoldState = (ImageView) mHeaderView.findViewById(R.id.iv_good_state);
        mGoldTitle = (TextView) mHeaderView.findViewById(R.id.text_gold_title);
        mGoleOldPrice = (TextView) mHeaderView.findViewById(R.id.text_gold_old_price);
        mTabTv1 = (TextView) mHeaderView.findViewById(R.id.details_title_1);
        mTabTv2 = (TextView) mHeaderView.findViewById(R.id.details_title_2);
        mTabTv3 = (TextView) mHeaderView.findViewById(R.id.details_title_3);
        mGoldNewPrice = (TextView) mHeaderView.findViewById(R.id.text_gold_new_price);
        mSalesNum = (TextView) mHeaderView.findViewById(R.id.text_sales_num);
        mCommentNum = (TextView) mHeaderView.findViewById(R.id.text_comment_num);
        mApraisNum = (TextView) mHeaderView.findViewById(R.id.text_apraise_num);
        listView = (PullToRefreshListView) findViewById(R.id.category_list_view);
        mChatIv = (ImageView) findViewById(R.id.iv_chat);
        mAddShoppingCarIv = (ImageView) findViewById(R.id.iv_add_shoppcar);
        mBuyIv = (ImageView) findViewById(R.id.iv_buy);
        // Added before any setAdapter call, which older ListView versions require for header
        // views.
        listView.getRefreshableView().addHeaderView(mHeaderView);
        mShadowEnter = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        mShadowExit = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
        // Tab 1 starts selected, so the refresh listener, which handles only tabs 2 and 3, does
        // nothing until another tab is chosen.
        mTabTv1.setSelected(true);
        mImageLoader = ImageLoader.getInstance();
        // Rectangle placeholder while loading, for an empty URI and on failure, cached in memory
        // and on disk, and rotated by EXIF data; passed to the gallery and to both list adapters.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_rectangle)
                .showImageForEmptyUri(R.drawable.default_rectangle)
                .showImageOnFail(R.drawable.default_rectangle)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        // Same settings with a square placeholder.
        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();

    }

    /**
     * Runs from the details response on the main thread. Each count is wrapped in red font through
     * Html.fromHtml; for example getNums() of 12 renders the label followed by "12件" in red.
     */
    public void showGoodsDetails() {
        mSalesNum.setText(Html.fromHtml("销量 <font  color=\"red\">" + mGoodsDetails.getNums() + "件</font>"));
        mCommentNum.setText(Html.fromHtml("好评 <font  color=\"red\">" + mGoodsDetails.getCommentCount() + "人</font>"));
        mApraisNum.setText(Html.fromHtml("喜欢 <font  color=\"red\">" + mGoodsDetails.getCollCount() + "人</font>"));
        mGoldTitle.setText(mGoodsDetails.getGoods_name());
        mGoleOldPrice.setText(StringUtils.toDeleteString("￥" + mGoodsDetails.getMarket_price()));
        mGoldNewPrice.setText("￥" + mGoodsDetails.getShop_price());
        // Pulling is switched off and the adapter cleared, so only the header shows until the
        // description adapter is attached.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(null);
        // Posting defers adapter creation to a later main-loop pass; the null check keeps one
        // adapter if a tab 1 click already made one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebAdapter == null) {
                    // An empty or null description is replaced by a fixed fallback message so the
                    // WebView always has content.
                    mWebAdapter = new WebViewAdapter(GoodsDetailsActivity.this, TextUtils.isEmpty(mGoodsDetails.getGoods_desc()) ? "暂无图文详情" : mGoodsDetails.getGoods_desc());
                    listView.setAdapter(mWebAdapter);
                }

            }
        });
        // The banner is refreshed on every call, after the text fields are filled.
        setBannerViewShow();
    }

    private void setBannerViewShow() {
        // getThumb_list() must not be null; an empty list leaves the gallery as it was. Each
        // thumb's image URL is copied in order.
        if (mGoodsDetails.getThumb_list().size() != 0) {
            List<String> banners = new ArrayList<String>();
            for (int i = 0; i < mGoodsDetails.getThumb_list().size(); i++) {
                banners.add(mGoodsDetails.getThumb_list().get(i).getImg_url());
            }
            // A running gallery only swaps its images; otherwise it is started with the indicator
            // layout, the focused and normal indicator drawables, the loader and the rectangle
            // options.
            if (gallery.isRunning()) {
                gallery.setImages(banners);
            } else {
                gallery.start(GoodsDetailsActivity.this, banners, null, 3000, mIndicatorLayout,
                        R.drawable.indicator_campus_banner_focused, R.drawable.indicator_campus_banner_normal, mImageLoader, mOptions);
            }
        }
    }

    @Override
    protected void setListener() {
        mChatIv.setOnClickListener(this);
        mTabTv1.setOnClickListener(this);
        mTabTv2.setOnClickListener(this);
        mTabTv3.setOnClickListener(this);
        mAddShoppingCarIv.setOnClickListener(this);
        mBuyIv.setOnClickListener(this);
        // OnRefreshListener2 separates the two pull directions. Pull-down reloads page 1; pull-up
        // requests the counter that the last response already advanced.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Only the selected tab decides which list reloads; with tab 1 selected both
                // callbacks do nothing.
                if (mTabTv2.isSelected()) {
                    mCommentCurpage = 1;
                    doGetComment("all");
                } else if (mTabTv3.isSelected()) {
                    mSaleRecordCurpage = 1;
                    doGetGoodsSaleRecord();
                }
            }

            // No reset here: for example, after a full first page of comments the counter is 2, so
            // pull-up fetches page 2.
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (mTabTv2.isSelected()) {
                    doGetComment("all");
                } else if (mTabTv3.isSelected()) {
                    doGetGoodsSaleRecord();
                }
            }
        });
    }

    /**
     * GET request with the raw goods id appended to the query string. The response runs on the
     * main thread and either fills the screen or shows a toast.
     */
    public void doGetGoodsDetials() {
        StringRequest lifeRequest = new StringRequest("http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodInfoById&id=" + mGoodsId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.log("response:" + response);
                        dismissProgressDialog();
                        // A body that starts with "<" is taken as an HTML error page rather than
                        // JSON and only produces a toast.
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(GoodsDetailsActivity.this, "服务出错");
                        } else {
                            ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                            // Status "1" means info holds the goods JSON; any other status shows
                            // the server's message and leaves mGoodsDetails unchanged.
                            if (responseData.getStatus().equals("1")) {
                                String info = responseData.getInfo();
                                mGoodsDetails = JSON.parseObject(info, GoodsDetails.class);
                                showGoodsDetails();
                            } else {
                                ToastManager.getInstance().showToast(GoodsDetailsActivity.this, responseData.getMsg());
                            }
                        }
                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                VolleyHelper.handleException(error, GoodsDetailsActivity.this);
            }
        });
        // Queued on the application's shared Volley queue; listeners are delivered on the main
        // thread.
        LifeApplication.getRequestQueue().add(lifeRequest);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_chat: {
                // The origin marker is both saved in shared preferences and sent as the COME_FROM
                // extra, so MainActivity can read it either way.
                SharePreferenceUtil.getInstance(this).saveString("life_come_from", "from_goods_detail");
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra(COME_FROM, "from_goods_detail");
                startActivity(intent);
                break;
            }
            // Login is checked first; a logged-in user whose details have not loaded yet gets no
            // popup and no message.
            case R.id.iv_buy: {
                if(UserUtil.isUserLogin(this)){
                    if (mGoodsDetails == null) {
                        break;
                    }
                    // Mode 1 is passed here and mode 2 for the cart; everything else comes from
                    // the loaded mGoodsDetails.
                    ShopingPopupWindow menuWindow = new ShopingPopupWindow(this, 1, mGoodsDetails.getGoods_id(), mGoodsDetails.getGoods_name(), mGoodsDetails.getShop_price(), mGoodsDetails.getMarket_price(), mGoodsDetails.getGoods_thumb(), mGoodsDetails.getNums(), mGoodsDetails.getAttr_list(), mGoodsDetails.getCat_id());
                    menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else{
                    Intent loginIntent = new Intent(this,LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            }
            // Same flow as buying, differing only in the mode argument of the popup.
            case R.id.iv_add_shoppcar:
                if(UserUtil.isUserLogin(this)){
                    if (mGoodsDetails == null) {
                        break;
                    }
                    ShopingPopupWindow menuWindow = new ShopingPopupWindow(this, 2, mGoodsDetails.getGoods_id(), mGoodsDetails.getGoods_name(), mGoodsDetails.getShop_price(), mGoodsDetails.getMarket_price(), mGoodsDetails.getGoods_thumb(), mGoodsDetails.getNums(), mGoodsDetails.getAttr_list(),mGoodsDetails.getCat_id());
                    menuWindow.showAtLocation(findViewById(R.id.parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }else{
                    Intent loginIntent = new Intent(this,LoginActivity.class);
                    startActivity(loginIntent);
                }


                break;
            // Resets comment paging and reloads the "all" comments, whose response writes into
            // mCommentAdapter.
            case R.id.tab1:
                mCommentCurpage = 1;
                doGetComment("all");
                break;
            // Tab 1: marks the selection, disables pulling and creates the description adapter
            // only if the details are already loaded.
            case R.id.details_title_1:
                mTabTv1.setSelected(true);
                mTabTv2.setSelected(false);
                mTabTv3.setSelected(false);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                if (mWebAdapter == null && mGoodsDetails != null) {
                    mWebAdapter = new WebViewAdapter(this, TextUtils.isEmpty(mGoodsDetails.getGoods_desc()) ? "暂无图文详情" : mGoodsDetails.getGoods_desc());
                }
                // The adapter is cleared and then set again through the handler; if details were
                // not loaded yet, mWebAdapter is still null and the list stays empty.
                listView.setAdapter(null);
                mHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(mWebAdapter);
                    }
                }, 1000);
                break;
            // Tab 2: resets the page to 1, attaches the comment adapter, creating it once, and
            // requests page 1, whose response fills it.
            case R.id.details_title_2:
                mTabTv2.setSelected(true);
                mTabTv3.setSelected(false);
                mTabTv1.setSelected(false);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                mCommentCurpage = 1;
                if (mCommentAdapter == null) {
                    mCommentAdapter = new CategoryCommentAdapter(this, mImageLoader, mOptions);
                    listView.setAdapter(mCommentAdapter);
                } else {
                    listView.setAdapter(mCommentAdapter);
                }
                doGetComment("all");
                break;
            // Tab 3: an existing sales adapter is reattached with its loaded pages and counter as
            // they were; otherwise page 1 is requested and its response creates and attaches the
            // adapter.
            case R.id.details_title_3:
                mTabTv3.setSelected(true);
                mTabTv2.setSelected(false);
                mTabTv1.setSelected(false);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
                if (mSaleRecordAdater != null) {
                    listView.setAdapter(mSaleRecordAdater);
                } else {
                    mSaleRecordCurpage = 1;
                    doGetGoodsSaleRecord();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Adds the collect and share items used by onOptionsItemSelected.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_category_classfy_detail, menu);
        return true;
    }

    /**
     * Collect and share return true; home calls finish and, like any other item, falls through to
     * the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        if (id == R.id.goods_collect) {
            if (UserUtil.isUserLogin(this)) {
                doAddCollectGood();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            handled = true;
        } else if (id == R.id.goods_share) {
            if (UserUtil.isUserLogin(this)) {
                // The share item starts a RongIM customer-service chat with a fixed service id,
                // posted through mHandler1, and then shows a toast.
                mHandler1.post(new Runnable() {
                    @Override
                    public void run() {
                        String customerServiceId="CUSTOMER_SERVICE_ID_PLACEHOLDER";
                        RongIM.getInstance().startCustomerServiceChat(GoodsDetailsActivity.this,customerServiceId, "在线客服");
                    }
                });



                ToastManager.getInstance().showToast(this, "开始会话聊天");

            } else {
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
            }

            handled = true;
        } else if (id == android.R.id.home) {
            finish();
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Empty handler bound to the creating thread, used only to post the chat start.
     */
    Handler mHandler1 = new Handler() {
    };

    /**
     * POST with the user id saved in shared preferences under "user_id_key" and the current goods
     * id.
     */
    public void doAddCollectGood() {
        showProgress("正在添加收藏...", true, true);
        Map<String, String> params = new HashMap();
        params.put("uid", SharePreferenceUtil.getInstance(this).getString("user_id_key"));
        params.put("goods_id", mGoodsId);
        LifeRequest lifeRequest = new LifeRequest(
                Request.Method.POST,
                "http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=addCollectGood",
                params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        dismissProgressDialog();
                        Logger.log("response:" + response);
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(GoodsDetailsActivity.this, "服务出错");
                        } else {
                            ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                            // Only status "1" counts as success; any other status shows the
                            // server's message.
                            if (responseData.getStatus().equals("1")) {
                                ToastManager.getInstance().showToast(GoodsDetailsActivity.this, "收藏成功");
                            } else {
                                ToastManager.getInstance().showToast(GoodsDetailsActivity.this, responseData.getMsg());
                            }
                        }
                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyHelper.handleException(error, GoodsDetailsActivity.this);
                dismissProgressDialog();
            }
        });
        LifeApplication.getRequestQueue().add(lifeRequest);
    }

    /**
     * Requests one page of 10 sales records for this goods id, using the current
     * mSaleRecordCurpage.
     */
    public void doGetGoodsSaleRecord() {
        Map<String, String> params = new HashMap();
        params.put("page", mSaleRecordCurpage + "");
        params.put("rows", "10");
        params.put("id", mGoodsId);
        LifeRequest lifeRequest = new LifeRequest(
                Request.Method.POST,
                "http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsSellById",
                params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Called first so the pull indicator resets whatever the outcome.
                        listView.onRefreshComplete();
                        Logger.log("response:" + response);
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(GoodsDetailsActivity.this, "获取数据失败");
                        } else {
                            ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                            if (responseData.getStatus().equals("1")) {
                                String info = responseData.getInfo();
                                mList = JSON.parseArray(info, SalesRecord.class);
                                // Page 1 builds the adapter on its first load and only refreshes
                                // its data afterwards, without calling setAdapter again.
                                if (mSaleRecordCurpage == 1) {
                                    if (mSaleRecordAdater == null) {
                                        mSaleRecordAdater = new CategorySalesRecordAdapter(GoodsDetailsActivity.this, mList,mImageLoader,mOptions);
                                        listView.setAdapter(mSaleRecordAdater);
                                    } else {
                                        mSaleRecordAdater.setNewsData(mList);
                                    }
                                    // Pull-up is enabled and the counter moved to 2 only for a
                                    // full page of 10; a shorter first page leaves the counter at
                                    // 1 and pull-up not enabled.
                                    if (mList.size() == 10) {
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                        mSaleRecordCurpage++;
                                    }
                                } else {
                                    // Later pages always advance the counter and append; for
                                    // example, page 3 with 0 rows still moves the counter to 4.
                                    // The adapter must already exist from a page 1 response.
                                    mSaleRecordCurpage++;
                                    mSaleRecordAdater.setAddData(mList);
                                }

                            } else {
                                ToastManager.getInstance().showToast(GoodsDetailsActivity.this, responseData.getMsg());
                            }
                        }
                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                VolleyHelper.handleException(error, GoodsDetailsActivity.this);
            }
        });
        LifeApplication.getRequestQueue().add(lifeRequest);
    }

    /**
     * Requests 10 comments of the given type; only type "all" updates mAllCommentList and the
     * adapter, and other types only move the page counter.
     */
    public void doGetComment(final String type) {
        Map<String, String> params = new HashMap();
        params.put("page", mCommentCurpage + "");
        params.put("rows", "10");
        params.put("id", mGoodsId);
        params.put("type", type);
        LifeRequest lifeRequest = new LifeRequest(
                Request.Method.POST,
                "http://203.0.113.10/zishenghuo/app/index.php?c=goods&a=getGoodsCommentById",
                params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        listView.onRefreshComplete();
                        Logger.log("response:" + response);
                        if (response.trim().startsWith("<")) {
                            ToastManager.getInstance().showToast(GoodsDetailsActivity.this, "获取数据失败");
                        } else {
                            ResponseData responseData = JSON.parseObject(response, ResponseData.class);
                            if (responseData.getStatus().equals("1")) {
                                String info = responseData.getInfo();
                                List<CommentDTO> list = JSON.parseArray(info, CommentDTO.class);
                                // Page 1 enables pull-up and moves to page 2 only when at least 10
                                // comments came back.
                                if (mCommentCurpage == 1) {
                                    if (type.equals("all")) {
                                        // The new ArrayList is immediately replaced, so
                                        // mAllCommentList is the parsed list itself and later
                                        // addAll calls append into it.
                                        mAllCommentList = new ArrayList<CommentDTO>();
                                        mAllCommentList = list;
                                    }
                                    if (list.size() >= 10) {
                                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                        mCommentCurpage++;
                                    }
                                } else {
                                    // Later pages advance only when non-empty; for example, if
                                    // page 3 returns nothing the counter stays 3 and the next
                                    // pull-up asks for page 3 again.
                                    if (list.size() > 0) {
                                        mCommentCurpage++;
                                    }
                                    if (type.equals("all")) {
                                        mAllCommentList.addAll(list);
                                    }

                                }
                                // The whole accumulated list goes to the adapter each time, so
                                // mCommentAdapter must exist; a tab 2 click creates it.
                                if (type.equals("all")) {
                                    mCommentAdapter.setNewsData(mAllCommentList);
                                }
                            } else {
                                ToastManager.getInstance().showToast(GoodsDetailsActivity.this, responseData.getMsg());
                            }
                        }
                    }


                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                VolleyHelper.handleException(error, GoodsDetailsActivity.this);
            }
        });
        LifeApplication.getRequestQueue().add(lifeRequest);
    }


    /**
     * Single-row adapter whose row is a WebView showing the stored string; the field called url
     * holds the HTML description, not an address.
     */
    public class WebViewAdapter extends BaseAdapter {
        private String url;
        private Context mContext;

        public WebViewAdapter(Context context, String url) {
            this.url = url;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // Always exactly one row, the description page.
            return 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The content is placed between these fixed head and tail strings, with a centred div
            // opened before the body tag.
            String head = "<!DOCTYPE html><html><div style=\"margin:0px auto;text-align:center\"><body>";
            String tail = "</body></html>";
            view = LayoutInflater.from(mContext).inflate(R.layout.goods_pic_text_layout, null);
            WebView mWeb = (WebView) view.findViewById(R.id.textview_web);
            WebSettings settings = mWeb.getSettings();
            // A wide viewport plus overview mode zooms the page out to fit its content width.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            //设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.setBuiltInZoomControls(true);
            //图片宽度铺满页面
            String regex = "(?i)(\\<img)([^\\>]+\\>)";
            // The case-insensitive pattern captures "<img" and the rest of the tag up to ">", and
            // inserts a full-width style between them; for example <img src="a.jpg"> becomes <img
            // style="width:100%;" src="a.jpg">.
            String input = url.replaceAll(regex, "$1 style=\"width:100%;\"$2");
            // With a null base URL the page loads as about:blank, so relative image paths in the
            // description do not resolve. A new view and WebView are built on every getView call
            // because convertView is not reused.
            mWeb.loadDataWithBaseURL(null, head + input + tail, "text/html", "utf-8", null);
            return view;
        }
    }

}
