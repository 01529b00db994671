/*
 * Turns a list of goods into grid cells, showing the image, name, colored price and count for each
 * item. The activity owns the list it passes in: setData swaps in a new list object, while
 * addOldData appends to whichever list is current. getView reuses recycled cells through a
 * ViewHolder stored in the view tag.
 */
package com.tang.app.life.zuixin;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.GoodList;

import java.util.List;

public class ZuixinAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<GoodList> mList;
	private DisplayImageOptions mDisplayImageOptions;

	public ZuixinAdapter(Context ctx, List<GoodList> list,
			DisplayImageOptions displayImageOptions) {
		mLayoutInflater = LayoutInflater.from(ctx);
		mList = list;
		mDisplayImageOptions = displayImageOptions;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setData(null) leaves an empty grid instead of failing
		// here.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the current list object itself, so a list earlier handed to setData by a caller
	 * is changed too.
	 */
	public void addOldData(List<GoodList> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, and later calls to addOldData grow
	 * that same list.
	 */
	public void setData(List<GoodList> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<GoodList> getData() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A new cell is inflated and its child views are looked up once; recycled cells get their
		// holder back from the tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.activity_zuixin_list_item, null);
			vh.imageView = (ImageView) convertView
					.findViewById(R.id.zuixin_image);
			vh.icon = (ImageView) convertView.findViewById(R.id.zuixin_icon);
			vh.name = (TextView) convertView.findViewById(R.id.zuixin_name);
			vh.price = (TextView) convertView.findViewById(R.id.zuixin_price);
			vh.praiseCount = (TextView) convertView
					.findViewById(R.id.zuixin_count);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(
				mList.get(position).getOriginal_img(), vh.imageView,
				mDisplayImageOptions);

		vh.name.setText(mList.get(position).getGoods_name());

		// The price is wrapped in an HTML font tag, so Html.fromHtml renders the currency sign and
		// amount in orange; a price of 12 becomes ￥12.
		StringBuffer str = new StringBuffer();
		str.append("<font color=\"#f77118\">");
		str.append("￥").append(mList.get(position).getShop_price());
		str.append("</font>");
		vh.price.setText(Html.fromHtml(str.toString()));

		vh.praiseCount.setText(mList.get(position).getCollentCount());
		return convertView;
	}

	private static class ViewHolder {
		private ImageView imageView;
		private ImageView icon;
		private TextView price;
		private TextView name;
		private TextView praiseCount;
	}
}
