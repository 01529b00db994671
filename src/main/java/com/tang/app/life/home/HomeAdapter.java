/*
 * ListView adapter that shows a list of brands, each row with a logo loaded by Universal Image
 * Loader, a name, a red discount figure and the remaining time. The list can be replaced, have
 * older items appended at the end, or have newer items put in front; each change calls
 * notifyDataSetChanged so the list view redraws. Rows are recycled through a tagged ViewHolder to
 * avoid repeated view lookups.
 */
package com.tang.app.life.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.Brand;
import com.tang.app.life.util.Logger;
import com.tang.app.life.util.StringUtils;

import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater; // 布局映射器
	private List<Brand> mList; // 数据集合
	private DisplayImageOptions mDisplayImageOptions;
	

	public HomeAdapter(Context context, DisplayImageOptions displayImageOptions, List<Brand> goodsLists) {
		mLayoutInflater = LayoutInflater.from(context);
		mDisplayImageOptions = displayImageOptions;
		this.mList = goodsLists;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem, getView and addOldData still read the list
		// directly.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * 获取品牌数据列表
	 * @return
	 */
	public List<Brand> getData() {
		return mList;
	}
	
	/**
	 * 设置品牌数据列表
	 * @param list
	 */
	public void setData(List<Brand> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 *  添加旧的数据列表
	 *  @param oldList
	 */
	public void addOldData(List<Brand> oldList) {
		// Appends to the current list in place, so the list passed to the constructor or to
		// setData is modified.
		mList.addAll(oldList);
		notifyDataSetChanged();
	}
	
	/**
	 * 添加新的数据列表
	 * @param newList
	 */
	public void addNewData(List<Brand> newList) {
		// Puts new items first: with current [A, B] and new [C] the result is [C, A, B], and the
		// caller's newList object becomes the backing list.
		newList.addAll(mList);
		mList = newList;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so prepending with addNewData shifts the id of every existing row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row view is inflated only when none is recycled; its child views are found once
		// and kept in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_fragment_home_list_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.home_list_item_image);
			viewHolder.description = (TextView) convertView.findViewById(R.id.home_list_item_description);
			viewHolder.name = (TextView) convertView.findViewById(R.id.home_list_item_name);
			viewHolder.discount = (TextView) convertView.findViewById(R.id.home_list_item_discount);
			viewHolder.time = (TextView) convertView.findViewById(R.id.home_list_item_remain_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imageURl = mList.get(position).getBrand_logo();
		ImageLoader.getInstance().displayImage(imageURl, viewHolder.image, mDisplayImageOptions);
		// The description view is hidden in every row but still keeps its space in the layout.
		viewHolder.description.setVisibility(View.INVISIBLE);
		viewHolder.name.setText(mList.get(position).getBrand_name());
		String discount = mList.get(position).getDiscount();
		Logger.log("discount:" + discount);
		// For a discount of "8" this shows "全场8折" with the 8 in red; an empty or null discount
		// leaves the text blank.
		String discountHtml = "全场<font color=\"#df0000\">" + discount + "</font>折";
		viewHolder.discount.setText(TextUtils.isEmpty(discount) ? "" : Html.fromHtml(discountHtml));
		if (!TextUtils.isEmpty(mList.get(position).getEndtime())) {
			viewHolder.time.setText("剩余时间:" + StringUtils.dateToString(mList.get(position).getEndtime()));
		} else {
			// The time text is cleared here so a recycled row does not keep the previous brand's
			// time.
			viewHolder.time.setText("");
		}
		return convertView;
	}

	/**
	 * 优化ListView
	 */
	private static class ViewHolder {
		private ImageView image;
		private TextView description;
		private TextView name;
		private TextView discount;
		private TextView time;
	}
}
