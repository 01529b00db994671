/*
 * Hosts four sort tabs in an OrderFragmentTabHost, each with a default, sales, latest or price
 * sort fragment. initViewId enables the action bar's up button, sets up the tab host against
 * realtabcontent and adds one tab per fragment class. Each tab's label view is inflated from
 * activity_order_tab. Pressing the home/up item finishes the activity.
 */
package com.tang.app.life.category;

import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.base.BaseActivity;
import com.tang.app.life.order.OrderFragmentTabHost;

public class CategoryNewActivity extends BaseActivity {

	private ActionBar mActionBar;
	
	private OrderFragmentTabHost mFragmentTabHost;
	 private LayoutInflater mLayoutInflater;

	/**
	 * Class数组，用于存放切换的Fragment
	 */
	private Class[] mFragmentArray = {DefaultSortFragment.class,SalesSortFragment.class,LatestSortFragment.class,PriceSortFragment.class};
	
	/**
	 * Labels are parallel to mFragmentArray by index. The tab loop counts mFragmentArray, so both
	 * arrays must stay the same length.
	 */
	private String[] mTextArray = {"默认","销量","最新","价格"};
	
	
	
	@Override
	protected int getLayout() {
		return R.layout.category_second_layout;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViewId() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		mLayoutInflater = LayoutInflater.from(this);
		mFragmentTabHost = (OrderFragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call, because it gives the host its fragment manager
		// and container.
		mFragmentTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		int count = mFragmentArray.length;
		for (int i = 0; i < count; i++) {
			// Each label doubles as the tab's tag, so labels should stay unique.
			TabHost.TabSpec tabSpec = mFragmentTabHost.newTabSpec(
					mTextArray[i])
					.setIndicator(getTabItemView(i));
			mFragmentTabHost.addTab(tabSpec, mFragmentArray[i], null);
		}
		
	}
	
	private View getTabItemView(int index) {
		View view = mLayoutInflater.inflate(R.layout.activity_order_tab, null);
		TextView textView = (TextView) view.findViewById(R.id.order_title);
		textView.setText(mTextArray[index]);
		return view;
	}

	@Override
	protected void setListener() {
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		// Only the home/up item is handled here, by finishing the activity. Every other item goes
		// to the superclass.
		if (item.getItemId() ==android.R.id.home) {
			finish();
			b = true;
		}else {
			b = super.onOptionsItemSelected(item);
		}
		return b;
	}
}
