/*
 * Banner pager adapter for the news screen that takes over HomeV1PageAdapter whole, handing its
 * context, page views, ads and image options to that constructor.
 */
package com.tang.app.life.zixun;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.home.AdsData;
import com.tang.app.life.home.HomeV1PageAdapter;

import java.util.List;

/**
 * 资讯广告轮播，与首页广告轮播相同
 */
public class ZixunBannerAdapter extends HomeV1PageAdapter {

	public ZixunBannerAdapter(Context context, List<View> views, List<AdsData> adsList, DisplayImageOptions options) {
		super(context, views, adsList, options);
	}
}
