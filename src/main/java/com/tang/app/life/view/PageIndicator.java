/*
 * Contract for a page indicator that binds to a ViewPager, can move to an item, forwards
 * page-change events to a listener and refreshes when data changes.
 */
package com.tang.app.life.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager view);

	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void notifyDataSetChanged();
}
