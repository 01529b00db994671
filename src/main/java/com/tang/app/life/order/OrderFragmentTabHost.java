/*
 * addTab gives each tab an empty placeholder view and records its fragment class and arguments in
 * mTabs. setup must be called before addTab and before attachment, because both rely on the
 * context and FragmentManager it stores. On attachment, fragments restored under their tags are
 * linked again and hidden unless they belong to the current tab. After that, onTabChanged swaps
 * fragments in one transaction and then passes the change to the listener the caller set.
 */
package com.tang.app.life.order;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 与 support 包 FragmentTabHost 用法相同的 TabHost，
 * 但切换 tab 时对 Fragment 做 hide/show 而不是 detach/attach，
 * 这样 Fragment 的视图一直保留，切换时会回调 onHiddenChanged。
 * 每个 tab 的 Fragment 在第一次选中时才创建。
 */
public class OrderFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Kept in registration order; tag lookups scan it, and with duplicate tags the later entry
	 * wins.
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	/**
	 * Tab whose fragment is shown; doTabChanged hides it when switching and returns early if it is
	 * chosen again.
	 */
	private TabInfo mLastTab;
	/**
	 * While detached, tab changes only reach the caller's listener; onAttachedToWindow then
	 * applies the current tab.
	 */
	private boolean mAttached;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/**
	 * Every tab gets an empty View, since the real content is the fragment placed in the
	 * container.
	 */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			return new View(mContext);
		}
	}

	public OrderFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		// The super call installs this object as the real listener; the override below only stores
		// the caller's listener, so it cannot displace this one.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// TabHost rejects a TabSpec without content, so a placeholder is set before addTab.
		tabSpec.setContent(new DummyTabFactory(mContext));
		mTabs.add(new TabInfo(tabSpec.getTag(), clss, args));
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTag = getCurrentTabTag();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// 界面重建时 FragmentManager 已恢复的 Fragment：当前 tab 以外的都隐藏
		for (TabInfo tab : mTabs) {
			if (tab.fragment == null) {
				// Re-links a fragment the FragmentManager restored under this tag, so a second
				// instance is not added.
				tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			}
			if (tab.fragment != null && !tab.tag.equals(currentTag)) {
				ft.hide(tab.fragment);
			}
		}
		mAttached = true;
		// The current tab's fragment is shown or created in the same transaction, which is
		// executed at once so the page exists when attachment finishes.
		doTabChanged(currentTag, ft);
		ft.commit();
		mFragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached) {
			FragmentTransaction ft = mFragmentManager.beginTransaction();
			doTabChanged(tabId, ft);
			ft.commit();
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	private void doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : mTabs) {
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		if (newTab == null) {
			// An unregistered tag throws rather than leaving no tab shown.
			throw new IllegalStateException("No tab known for tag " + tabId);
		}
		if (mLastTab == newTab) {
			return;
		}
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.hide(mLastTab.fragment);
		}
		if (newTab.fragment == null) {
			// Choosing B after A for the first time hides A and adds a new B under tag B; choosing
			// A again only shows A and hides B.
			newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
			ft.add(mContainerId, newTab.fragment, newTab.tag);
		} else {
			ft.show(newTab.fragment);
		}
		mLastTab = newTab;
	}
}
