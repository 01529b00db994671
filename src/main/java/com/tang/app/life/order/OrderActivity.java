/*
 * Hosts the five order tabs, one per position of the parallel fragment-class and title arrays, and
 * chooses the starting tab from the "order_type" intent extra. It implements OrderPayStateListener
 * so fragments can report a successful action; the activity then sets "order_needs_update" and
 * moves to the next relevant tab. onResume jumps to the first tab once when "order_needs_all" is
 * set, and onDestroy clears both flags.
 */
package com.tang.app.life.order;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.SharePreferenceUtil;

/**
 * 订单页面
 */
public class OrderActivity extends BaseActivity implements OrderPayStateListener {

	private OrderFragmentTabHost mFragmentTabHost;
	
	private LayoutInflater mLayoutInflater;
	
	//Fragment数组
	private Class mFragmentArray[] = {
			AllOrderFragment.class,
			DaiFuKuanOrderFragment.class,
			DaiFaHuoOrderFragment.class,
			DaiShouHuoOrderFragment.class,
			DaiPingJiaOrderFragment.class};
	
	//文字数组
	private String mTextArray[] = {"全部订单","待付款","待发货", "待收货", "待评价"};
	
	@Override
	protected int getLayout() {
		return R.layout.activity_order;
	}

	@Override
	protected void initData() {
		// Uses mFragmentTabHost, so initViewId must already have run. Each extra maps to the
		// position of the matching array entry, e.g. "order_dai_shou_huo" gives 3, which is
		// DaiShouHuoOrderFragment. A missing or unknown extra leaves the current tab unchanged.
		String typeStr = getIntent().getStringExtra("order_type");
		if(typeStr != null) {
			if(typeStr.equals("order_dai_fu_kuan")) {
				mFragmentTabHost.setCurrentTab(1);
			} else if(typeStr.equals("order_dai_fa_huo")) {
				mFragmentTabHost.setCurrentTab(2);
			} else if(typeStr.equals("order_dai_shou_huo")) {
				mFragmentTabHost.setCurrentTab(3);
			} else if(typeStr.equals("order_dai_ping_jia")) {
				mFragmentTabHost.setCurrentTab(4);
			}
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initViewId() {
		mLayoutInflater = LayoutInflater.from(this);
		
		mFragmentTabHost = (OrderFragmentTabHost) findViewById(android.R.id.tabhost);
		mFragmentTabHost.setup(this, getSupportFragmentManager(), R.id.content);
		
		// The loop count comes from mFragmentArray, so mTextArray must be at least as long;
		// position i pairs the title with the fragment class.
		int count = mFragmentArray.length;
        
        for(int i = 0; i < count; i++){
        	// 为每一个Tab按钮设置文字和内容
            TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(mTextArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
        }
        
        mFragmentTabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);// 去除分割线
	}
	
	/**
	 * 给Tab按钮设置文字
	 */
	private View getTabItemView(int index){
		View view = mLayoutInflater.inflate(R.layout.activity_order_tab, null);
        TextView textView = (TextView) view.findViewById(R.id.order_title);
        // The tab's title text is also used as the tab spec tag in initViewId.
        textView.setText(mTextArray[index]);
        return view;
    }

	private void changeUI(int position) {
		mFragmentTabHost.setCurrentTab(position);
	}
	
	/**
	 * 操作成功后回调，用以自动跳入下一页
	 */
	@Override
	public void onSuccess(int position) {
		// position is a code from the reporting fragment, not a tab index: 0 after a payment leads
		// to tab 2, and 1 after a receipt leads to tab 4. The flag is saved before switching so
		// the target fragment can see it.
		if(position == 0) {//去付款，如果付款成功
			SharePreferenceUtil.getInstance(this).saveString("order_needs_update", "order_needs_update");
			changeUI(2);//跳入待发货页面
		}
		if(position == 1) {//待收货，点收货，收货成功
			SharePreferenceUtil.getInstance(this).saveString("order_needs_update", "order_needs_update");
			changeUI(4);//跳入待评价页面
		}
		
	}

	@Override
	public void onFailure() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("###############order onResume###############");
		String needUpdateAllStr = SharePreferenceUtil.getInstance(this).getString("order_needs_all");
		if(needUpdateAllStr != null && needUpdateAllStr.equals("order_needs_all")) {
			changeUI(0);//跳入全部订单页面
			// Cleared after use so the jump to the first tab happens only once per setting.
			SharePreferenceUtil.getInstance(this).saveString("order_needs_all", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing both flags here means the next OrderActivity starts with no pending reload or
		// jump.
		SharePreferenceUtil.getInstance(this).saveString("order_needs_all", null);
		SharePreferenceUtil.getInstance(this).saveString("order_needs_update", null);
	}
	
	
}
