/*
 * Adapts a list of CategoryLeft records into grid cells that show each record's name and picture,
 * with a picture height worked out once from the screen width. getView reuses cells through
 * ViewHolder objects kept in each view's tag. It also binds a tap on the picture that opens
 * CategoryMainListActivity with the record serialized as JSON. setData swaps in a new list and
 * redraws.
 */
package com.tang.app.life.category;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.CategoryLeft;
import com.tang.app.life.launch.LaunchActivity;
import com.tang.app.life.util.UiHelper;

import java.util.List;

public class CategoryRightAdater extends BaseAdapter {

	private List<CategoryLeft> mList;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Both are computed once in the constructor; getView applies only height, while the picture's
	 * width is set to match its parent.
	 */
	private int width,height;
	private Context mContext;

	public CategoryRightAdater(Context context, List<CategoryLeft> list,
			ImageLoader imageloader, DisplayImageOptions displayOptions) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mImageLoader = imageloader;
		options = displayOptions;
		mContext = context;
		// Halves the screen width left after taking off 90dp and 10dp. For example, with
		// screenWidth 1080 and dip2Px results of 270 and 30, width is (1080-270-30)/2 = 390 and
		// height is 390*4/3 = 520, a 3:4 shape; multiplying before dividing means only the final
		// division truncates.
		width = (LaunchActivity.screenWidth - UiHelper.dip2Px(context, 90) - UiHelper
				.dip2Px(context, 10)) / 2;
		height = width * 4 / 3;
	}

	public void setData(List<CategoryLeft> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use inflates the cell and caches its picture and title in a ViewHolder on the
		// tag; later calls with a reused view skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(
							R.layout.activity_fragment_category_date_item,
							null);
			holder.bannerIv1 = (ImageView) convertView
					.findViewById(R.id.category_iv1);
			holder.bannerTxt1 = (TextView) convertView
					.findViewById(R.id.category_title1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CategoryLeft mData = mList.get(position);

		holder.bannerTxt1.setText(mData.getCat_name());
		android.view.ViewGroup.LayoutParams pm = holder.bannerIv1.getLayoutParams();
		pm.height = height;
		pm.width = pm.MATCH_PARENT;
		holder.bannerIv1.setLayoutParams(pm);
		// The placeholder goes in first so a reused cell does not keep the previous record's
		// picture while this record's picture loads.
		holder.bannerIv1.setImageResource(R.drawable.default_square);
		mImageLoader.displayImage(mData.getCatpic(), holder.bannerIv1, options);

		// The listener is replaced on every bind so a tap always opens the record captured for
		// this position, even in a reused cell.
		holder.bannerIv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intnet = new Intent(mContext, CategoryMainListActivity.class);

				// The record travels as a JSON string under the key "category", so the opened
				// activity has to parse it back from that text.
				intnet.putExtra("category", JSON.toJSONString(mData));

				mContext.startActivity(intnet);

			}
		});

		return convertView;
	}

	public static class ViewHolder {
		private ImageView bannerIv1;
		private TextView bannerTxt1;
	}

}
