/*
 * Binds GoodList entries to grid cells showing a remotely loaded image, the name, a coloured shop
 * price and a plain market price. Data comes in through the constructor, through setData to
 * replace the whole list, or through addOldData to append a further page; both mutators redraw the
 * grid. Images are fetched by the shared ImageLoader using the display options passed in by the
 * creator.
 */
package com.tang.app.life.dingzhi;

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

public class DingZhiAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<GoodList> mList;
	/**
	 * 图片显示选项
	 */
	private DisplayImageOptions mDisplayImageOptions;

	public DingZhiAdapter(Context context, List<GoodList> list, DisplayImageOptions displayImageOptions) {
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mDisplayImageOptions = displayImageOptions;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public void setData(List<GoodList> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Appends to the current list in place, so the list handed in earlier must be non-null and
	 * mutable. The owning activity uses this for every page after the first.
	 */
	public void addOldData(List<GoodList> list) {
		this.mList.addAll(list);
		notifyDataSetChanged();
	}

	public List<GoodList> getData() {
		return mList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = mLayoutInflater.inflate(R.layout.activity_dingzhi_list_item, null);

			viewHolder.imageView = (ImageView) converView.findViewById(R.id.ding_zhi_image);
			viewHolder.icon = (ImageView) converView.findViewById(R.id.ding_zhi_image_icon);
			viewHolder.name = (TextView) converView.findViewById(R.id.ding_zhi_name);
			viewHolder.price1 = (TextView) converView.findViewById(R.id.ding_zhi_price_v1);
			viewHolder.price2 = (TextView) converView.findViewById(R.id.ding_zhi_price_v2);

			converView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) converView.getTag();
		}

		ImageLoader.getInstance().displayImage(mList.get(position).getOriginal_img(), viewHolder.imageView,
				mDisplayImageOptions);
		viewHolder.name.setText("" + mList.get(position).getGoods_name());
		// The shop price is wrapped in a font tag and rendered through Html.fromHtml so that only
		// it appears in orange; the market price stays plain text.
		String price1 = "<font color=\"#f77118\">￥" + mList.get(position).getShop_price() + "</font>";
		viewHolder.price1.setText(Html.fromHtml(price1));
		viewHolder.price2.setText("￥" + mList.get(position).getMarket_price());
		return converView;
	}

	private static class ViewHolder {
		private TextView price1;
		private TextView price2;
		private TextView name;
		private ImageView imageView;
		private ImageView icon;
	}

}
