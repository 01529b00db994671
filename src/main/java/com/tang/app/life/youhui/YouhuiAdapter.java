/*
 * Discount goods list that reuses DingZhiAdapter unchanged, passing the context, goods list and
 * image options straight to it.
 */
package com.tang.app.life.youhui;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.dingzhi.DingZhiAdapter;
import com.tang.app.life.domain.GoodList;

import java.util.List;

/**
 * 优惠商品列表，与定制列表相同
 */
public class YouhuiAdapter extends DingZhiAdapter {

	public YouhuiAdapter(Context context, List<GoodList> list, DisplayImageOptions displayImageOptions) {
		super(context, list, displayImageOptions);
	}
}
