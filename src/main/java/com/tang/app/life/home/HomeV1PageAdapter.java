/*
 * Pager adapter for an ad carousel: each position pairs the prepared view at that index in mViews
 * with the ad at the same index in mAdsList. instantiateItem loads the ad image and sets a click
 * that opens AdvertisementActivity with that image URL. The page count follows the ad list, so
 * mViews needs at least as many views as there are ads.
 */
package com.tang.app.life.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.advertisement.AdvertisementActivity;

import java.util.List;

/**
 * 广告轮播，每页显示一张广告图片，点击打开广告页
 */
public class HomeV1PageAdapter extends PagerAdapter {

	private List<View> mViews;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private List<AdsData> mAdsList;

	public HomeV1PageAdapter(Context context, List<View> views, List<AdsData> adsList, DisplayImageOptions options) {
		this.mViews = views;
		this.mContext = context;
		this.mAdsList = adsList;
		this.mDisplayImageOptions = options;
	}

	@Override
	public int getCount() {
		// A null ad list yields zero pages rather than an exception.
		return mAdsList == null ? 0 : mAdsList.size();
	}

	public void setData(List<AdsData> adsList) {
		this.mAdsList = adsList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after setData, so they show the new ads.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 每页的布局本身就是一张图片
		View view = mViews.get(position);
		// Each page view must be an ImageView; any other type throws ClassCastException here.
		ImageView imageView = (ImageView) view;
		final String imageUrl = mAdsList.get(position).getAd_code();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, mDisplayImageOptions);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AdvertisementActivity.class);
				intent.putExtra(AdvertisementActivity.IMAGE_URL, imageUrl);
				mContext.startActivity(intent);
			}
		});
		container.addView(view);
		// The view itself is the page key, matched by identity in isViewFromObject.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed from the container but stays in mViews for reuse when the page is
		// built again.
		container.removeView(mViews.get(position));
	}
}
