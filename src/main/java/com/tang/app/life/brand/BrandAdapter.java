/*
 * Brand list adapter that adds nothing to HomeAdapter; its constructor only reorders the arguments
 * into HomeAdapter's context, options, list order.
 */
package com.tang.app.life.brand;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tang.app.life.domain.Brand;
import com.tang.app.life.home.HomeAdapter;

import java.util.List;

/**
 * 品牌列表，与首页品牌列表相同
 */
public class BrandAdapter extends HomeAdapter {

	public BrandAdapter(Context context, List<Brand> list, DisplayImageOptions displayImageOptions) {
		super(context, displayImageOptions, list);
	}
}
