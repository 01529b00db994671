/*
 * Pages the brand banner, where each page shows up to three brand logos with names. They come from
 * one ImageData whose url, id and name fields are comma-joined lists in the same order. The page
 * views come from the caller and are reused by index, while the page count follows the data list.
 * Tapping a logo opens CategoryNewActivity with the id stored in that image's tag.
 */
package com.tang.app.life.home;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.category.CategoryNewActivity;
import com.tang.app.life.util.Logger;

import java.util.List;

public class HomeV2PageAdapter extends PagerAdapter{
	
	/**
	 * Views inflated ahead of time, one per page index, reused each time that page is created.
	 */
	private List<View> mViews;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	private List<ImageData>mBrandList;
	
	public HomeV2PageAdapter(Context context,List<View>views,List<ImageData>brandList,DisplayImageOptions options){
		this.mViews = views;
		this.mContext = context;
		this.mBrandList = brandList;
		this.mDisplayImageOptions = options;
	}
	
	@Override
	public int getCount() {
		// Null data gives zero pages.
		return mBrandList==null?0:mBrandList.size();
	}
	
	/**
	 * Replaces the list reference, not its contents, and then notifies the pager.
	 */
	public void setData(List<ImageData>brandList){
		this.mBrandList = brandList;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are rebuilt after setData, so they show the new brands and ids.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fetches the fixed view for this index. A slot is filled only if its index is within the
		// split list, so with "a,b" the third logo and name keep whatever they showed before.
		View view = mViews.get(position);
		final ImageView imageView1 = (ImageView)view.findViewById(R.id.home_brand_image1);
		final ImageView imageView2 = (ImageView)view.findViewById(R.id.home_brand_image2);
		final ImageView imageView3 = (ImageView)view.findViewById(R.id.home_brand_image3);
		
		TextView textView1 = (TextView)view.findViewById(R.id.home_brand_name1);
		TextView textView2 = (TextView)view.findViewById(R.id.home_brand_name2);
		TextView textView3 = (TextView)view.findViewById(R.id.home_brand_name3);
		
		String imgUrl = mBrandList.get(position).getUrl();
		String name = mBrandList.get(position).getName();
		String id = mBrandList.get(position).getId();
		if(imgUrl!=null){
			if(imgUrl.split(",").length>0){
				// The tag stores the brand id for the click listener below, so the ids and urls
				// must share order and length.
				imageView1.setTag(id.split(",")[0]);
				ImageLoader.getInstance().displayImage(imgUrl.split(",")[0], imageView1, mDisplayImageOptions);
			}
			
			if(imgUrl.split(",").length>1){
				imageView2.setTag(id.split(",")[1]);
				ImageLoader.getInstance().displayImage(imgUrl.split(",")[1], imageView2, mDisplayImageOptions);
			}
			
			if(imgUrl.split(",").length>2){
				imageView3.setTag(id.split(",")[2]);
				ImageLoader.getInstance().displayImage(imgUrl.split(",")[2], imageView3, mDisplayImageOptions);
			}
		}
		
		if(name!=null){
			if(name.split(",").length>0){
				textView1.setText(name.split(",")[0]);
			}
			
			if(name.split(",").length>1){
				textView2.setText(name.split(",")[1]);
			}
			
			if(name.split(",").length>2){
				textView3.setText(name.split(",")[2]);
			}
		}
		
		// Each listener reads the tag at tap time, so it uses the id set on the latest fill of
		// this view.
		imageView1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String brandId = (String)imageView1.getTag();
				Logger.log("Home BrandID======="+brandId);
				Intent intent = new Intent(mContext,CategoryNewActivity.class);
				intent.putExtra("brand_id", brandId);
				mContext.startActivity(intent);
			}
		});
		
		imageView2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String brandId = (String)imageView2.getTag();
				Logger.log("Home BrandID======="+brandId);
				Intent intent = new Intent(mContext,CategoryNewActivity.class);
				intent.putExtra("brand_id", brandId);
				mContext.startActivity(intent);
			}
		});
		
		imageView3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String brandId = (String)imageView3.getTag();
				Logger.log("Home BrandID======="+brandId);
				Intent intent = new Intent(mContext,CategoryNewActivity.class);
				intent.putExtra("brand_id", brandId);
				mContext.startActivity(intent);
			}
		});
		// The same view object is added and returned, so isViewFromObject matches pages by
		// identity.
		container.addView(view);
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed by position so that it has no parent when it is added again.
		container.removeView(mViews.get(position));
	}
}
