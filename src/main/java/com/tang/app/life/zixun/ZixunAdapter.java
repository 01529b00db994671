/*
 * News goods list that takes over DingZhiAdapter as it is, adding no behaviour and handing every
 * constructor argument to it.
 */
package com.tang.app.life.zixun;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.dingzhi.DingZhiAdapter;
import com.tang.app.life.domain.GoodList;

import java.util.List;

/**
 * 资讯商品列表，与定制列表相同
 */
public class ZixunAdapter extends DingZhiAdapter {

	public ZixunAdapter(Context context, List<GoodList> list, DisplayImageOptions displayImageOptions) {
		super(context, list, displayImageOptions);
	}
}
