/*
 * Hosts a bottom tab bar of four fragments and swaps the action bar's custom view to match the
 * selected tab. initViewId builds the tabs from three parallel arrays read at the same index, and
 * setListener sends every tab change to changeUI, which matches on the tab tag text. onResume runs
 * initData, which jumps to the cart tab when a shared-preference flag equals FROM_GOODS_DETAIL,
 * and onPause clears that flag. The Back key opens an exit dialog whose buttons call back into
 * onClick. Two showShare methods configure an OnekeyShare panel: one with fixed app text, the
 * other static with content passed in by the caller.
 */
package com.tang.app.life.main;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.base.LifeApplication;
import com.tang.app.life.home.HomeFragment;
import com.tang.app.life.order.OrderFragmentTabHost;
import com.tang.app.life.search.SearchActivity;
import com.tang.app.life.util.SharePreferenceUtil;
import com.tang.app.life.util.UiHelper;
import com.tang.app.life.view.LifeExitDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.UnsupportedEncodingException;

/**
 * 主界面 包含4个Fragment及其头部
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /***
     * 4个TabHost文字
     */
    private String[] mTextArray = {"首页", "分类", "购物车", "我的"};

    /***
     * 4个Fragment
     */
    private Class[] mFragmentArray = {HomeFragment.class,
            CategoryFragment.class, ShopFragment.class, MineFragment.class};

    /***
     * 4个Fragment对应的图片
     */
    private int[] mImageViewArray = {R.drawable.main_home_icon,
            R.drawable.main_category_icon, R.drawable.main_shop_icon,
            R.drawable.main_mine_icon,};

    /**
     * Its tab tags are the strings of mTextArray, which changeUI compares against.
     */
    private OrderFragmentTabHost mFragmentTabHost;

    private ActionBar mActionBar;

    private LayoutInflater mLayoutInflater;

    private View mHomeView;

    private View mActionBarView;

    private EditText mSearchEditText;

    private ImageView mShareButton;

    protected Animation mShadowEnter;

    protected Animation mShadowExit;

    private LifeExitDialog lifeExitDialog;
    public static final String COME_FROM = "come_from";

    /**
     * Recreated before every setCustomView call that takes a view object for the home and category
     * bars.
     */
    private ActionBar.LayoutParams mLayoutParams;

    @Override
    protected int getLayout() {
        // This layout must contain android.R.id.tabhost and R.id.realtabcontent, both looked up in
        // initViewId.
        return R.layout.activity_main;
    }

    public static final String FROM_GOODS_DETAIL = "from_goods_detail";

    /***
     * 商品详情页跳转
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The jump is driven by a stored preference, not by intent extras; the intent check
            // only guards the read.
            String comeFrom = SharePreferenceUtil.getInstance(this).getString("life_come_from");
            if (comeFrom != null && FROM_GOODS_DETAIL.equals(comeFrom)) {
                // Index 2 is the cart position in the tab arrays. changeUI is called directly so
                // the bar is set even if the tab host fires no change event, for example when the
                // cart is already selected.
                changeUI("购物车");
                mFragmentTabHost.setCurrentTab(2);
            }
        }
    }

    private void initActionBar() {
        mLayoutInflater = LayoutInflater.from(this);
        mActionBar = getSupportActionBar();
        // With only DISPLAY_SHOW_CUSTOM set, the title and home icon are hidden and only the
        // custom view shows.
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    protected void initViewId() {
        // The update check runs on every initViewId, on mobile data as well as WiFi.
        UmengUpdateAgent.setUpdateOnlyWifi(false); //非WiFi环境下也检查更新
        UmengUpdateAgent.update(this); //检查更新

        initActionBar();//初始化actionbar

        // Inflated once and reused by changeUI each time the category tab is chosen.
        mActionBarView = mLayoutInflater.inflate(R.layout.actionbar_category, null);
        mSearchEditText = (EditText) mActionBarView.findViewById(R.id.category_search);
        mShadowEnter = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
        mShadowExit = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);

        mFragmentTabHost = (OrderFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab, because the host needs the fragment manager and the
        // content container id to attach fragments.
        mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        int count = mFragmentArray.length;
        // The loop count comes from mFragmentArray, so the text and icon arrays need at least as
        // many entries; for example i = 1 pairs the tag "分类" with CategoryFragment and the
        // category icon.
        for (int i = 0; i < count; i++) {
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(
                    mTextArray[i]).setIndicator(getTabItemView(i));
            mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        // The home bar is installed here as the starting view because the first tab added is home.
        mHomeView = mLayoutInflater.inflate(R.layout.actionbar_home,null);
        mShareButton = (ImageView) mHomeView.findViewById(R.id.app_share);
        mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
        mActionBar.setCustomView(mHomeView,mLayoutParams);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // silent false and a null platform make the panel show the full platform list.
                showShare(MainActivity.this,false,null);
            }
        });
    }

    public void showShare(Context context,boolean silent,String platform){
        OnekeyShare oks = new OnekeyShare();
        // title标题
        oks.setTitle("简优生活");
        // titleUrl 标题跳转链接
        oks.setTitleUrl("http://www.life-app.example/app/index.php/Home/Mobile/appdown");
        // text是分享文本
        String customText = "简单想法、优质生活!下载地址：http://www.life-app.example/app/index.php/Home/Mobile/appdown";
        oks.setText(customText);
        // imagePath是图片的本地路径
        oks.setImagePath(LifeApplication.getInstance().SHARE_IMAGE);
        String shareUrl = "http://www.life-app.example/app/index.php/Home/Mobile/appdown";
        try {
            // If the encoding throws, the stack trace is printed and the unencoded URL is still
            // used.
            shareUrl = UiHelper.toUTF_8(shareUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        oks.setUrl(shareUrl);
        // filePath是待分享的本地文件路径
        oks.setFilePath(LifeApplication.getInstance().SHARE_IMAGE);
        // comment是我对这条分享的评论
        oks.setComment(getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        oks.setVenueName("简优生活");
        oks.setVenueDescription("简单想法、优质生活!下载地址：http://www.life-app.example/app/index.php/Home/Mobile/appdown");
        // 是否直接分享（true则直接分享）
        oks.setSilent(silent);
        // 设置主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 设置平台分享
        if (platform != null) {
            // Only a non-null platform narrows the share to one target.
            oks.setPlatform(platform);
        }
        // 设置弹出的分享列表是否都以dialog形式出现
        oks.setDialogMode();
        // disable通过SSO方式分享时，弹出的分享菜单
        oks.disableSSOWhenAuthorize();

        // 启动分享GUI
        oks.show(context);
    }
    protected View getPage(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.textview_layout, null);
    }
    /***
     * 底部TabHost视图
     */
    private View getTabItemView(int index) {
        // A fresh indicator view is inflated for each tab.
        View view = mLayoutInflater.inflate(R.layout.activity_main_tabhost_bottom_item, null);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        textView.setText(mTextArray[index]);
        imageView.setImageResource(mImageViewArray[index]);
        return view;
    }


    @Override
    protected void setListener() {
        // A click on the search field opens SearchActivity.
        mSearchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        mFragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                changeUI(tabId);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the flag means a later resume does not force the cart tab again unless the flag
        // is written anew.
        SharePreferenceUtil.getInstance(this).saveString("life_come_from", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only closes the dialog; exit also finishes the activity, and only when a
            // dialog has been created.
            case R.id.life_cancel_button: {
                if (lifeExitDialog != null) {
                    lifeExitDialog.dismiss();
                }
            }
            break;
            case R.id.life_exit_button: {
                if (lifeExitDialog != null) {
                    lifeExitDialog.dismiss();
                    this.finish();
                }
            }
            break;
        }
    }
    /**
     * 根据当前tab改变界面头部
     * @param tabId 当前tab名称
     */
    private void changeUI(String tabId) {
        // Tags are compared with the literal tab texts, so these must stay identical to
        // mTextArray; an unknown tag leaves the bar unchanged.
        if (tabId.equals("首页")){
            mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            mActionBar.setCustomView(mHomeView,mLayoutParams);
        }else if (tabId.equals("分类")){
            mLayoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            mActionBar.setCustomView(mActionBarView,mLayoutParams);
        }else if (tabId.equals("购物车")){
            // Cart and mine bars are set by layout id, so the bar is inflated again on each
            // switch.
            mActionBar.setCustomView(R.layout.actionbar_shop);
        }else if (tabId.equals("我的")){
            mActionBar.setCustomView(R.layout.actionbar_mine);
        }
    }

    /***
     *按返回键提示是否退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new dialog is built on every Back press, with this activity as its click listener
            // so its buttons reach onClick; returning true consumes the key so the default Back
            // handling does not finish the activity.
            lifeExitDialog = new LifeExitDialog(MainActivity.this, R.style.CustomProgressDialog, this);
            lifeExitDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 实现分享功能
     * @param activity 当前activity
     * @param silent 是否直接分享,true为直接分享
     * @param platform 分享平台
     * @param title 分享标题
     * @param text 分享内容
     * @param imagePath 分享图片路径
     * @param urlIamge 分享图片网络路径
     * @param bigTitle 大标题
     * @param shareUrl 分享内容跳转链接
     */
    public static void showShare(Context activity, boolean silent, String platform, String title, String text, String imagePath, String urlIamge, String bigTitle, String shareUrl) {
        OnekeyShare oks = new OnekeyShare();
        //指定分享的标题
        oks.setTitle(title);
        // The title link is taken before the fallback below, so an empty shareUrl leaves the title
        // link empty while setUrl still gets the fallback address.
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(text);
        // 没有网络图片时使用本地图片
        if (TextUtils.isEmpty(urlIamge)){
            oks.setImagePath(LifeApplication.SHARE_IMAGE);
        }else{
            oks.setImageUrl(urlIamge);
        }
        // An empty or null link is replaced with a fixed default address before encoding.
        if (TextUtils.isEmpty(shareUrl)){//执行分享链接的跳转地址
            shareUrl = "http://t.campus-share.example/wapIndex.action";
        }
        try {
            shareUrl = UiHelper.toUTF_8(shareUrl);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
	
        oks.setUrl(shareUrl);
        // filePath是待分享的本地文件路径
        oks.setFilePath(LifeApplication.SHARE_IMAGE);
        // comment是我对这条分享的评论
        oks.setComment(activity.getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(activity.getString(R.string.app_name));

        // 定义分享标题
        oks.setVenueName("校园云");
        // 定义分享文字
        oks.setVenueDescription("这是一个最火的App应用");

        // 是否直接分享（true则直接分享）
        oks.setSilent(silent);
        // 设置主题
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 设置平台分享
        if (platform != null) {
            // As in the instance version, a null platform keeps the platform picker.
            oks.setPlatform(platform);
        }
        // 设置弹出的分享列表是否都以dialog形式出现
        oks.setDialogMode();
        // disable通过SSO方式分享时，弹出的分享菜单
        oks.disableSSOWhenAuthorize();

        // 启动分享GUI
        oks.show(activity);
    }
}
