/*
 * Adapts a list of SalesRecord entries into rows that show an avatar, the user name, the pay time,
 * the goods name and the goods number. Avatars load through the shared ImageLoader instance, with
 * user_icon shown while loading, for an empty URI and on failure. setNewsData replaces the list
 * and setAddData appends to it, and both trigger a redraw. getView reuses rows through ViewHolder
 * objects kept in the view tags.
 */
package com.tang.app.life.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.SalesRecord;

import java.util.List;

public class CategorySalesRecordAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<SalesRecord> mList;
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private Context mContext;

	public CategorySalesRecordAdapter(Context context,
			List<SalesRecord> list, ImageLoader imageloader,
			DisplayImageOptions displayOptions) {
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		// Uses the process-wide ImageLoader singleton and builds avatar display options here, so
		// every row shares one set of placeholders.
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.user_icon)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.user_icon) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		mContext = context;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list can show nothing until setNewsData supplies
		// records.
		return mList == null ? 0 : mList.size();
	}

	public void setNewsData(List<SalesRecord> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the current list object in place, so it needs an earlier non-null, modifiable
	 * list; the list given through the constructor or setNewsData is itself changed.
	 */
	public void setAddData(List<SalesRecord> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number rather than the record; getView reads records straight from
		// mList.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The first use inflates the row and stores its five child views in a ViewHolder on the
		// tag; reused rows take them back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater
					.inflate(R.layout.activity_sales_record_item, null);
			holder.avater = (ImageView) convertView
					.findViewById(R.id.avater_iv);
			holder.name = (TextView) convertView.findViewById(R.id.name_text);
			holder.createtime = (TextView) convertView
					.findViewById(R.id.create_time_text);
			holder.num = (TextView) convertView.findViewById(R.id.sales_gold_num);
			holder.goodname = (TextView) convertView.findViewById(R.id.sales_gold_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SalesRecord record = mList.get(position);

		// Every bind starts the avatar load again for this row, and the loading image covers the
		// row until this record's avatar arrives.
		mImageLoader.displayImage(record.getHeader() , holder.avater,
				options);
		holder.name.setText(record.getUser_name());
		holder.createtime.setText(record.getPay_time());
		holder.goodname.setText(record.getGoods_name());
		holder.num.setText(record.getGoods_number());
		return convertView;
	}

	public static class ViewHolder {
		private ImageView avater;
		private TextView name;
		private TextView createtime;
		private TextView goodname;
		private TextView num;
	}

}
