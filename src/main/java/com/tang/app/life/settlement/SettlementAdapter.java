/*
 * Backs an expandable settlement list: each SettlementData is a group, and the Shops in its list
 * are that group's children. A group row shows the chosen consume voucher amount, or a not-used
 * label, and a button that passes the group's data to the ConsumeListener. A child row shows a
 * product's thumbnail, name, coloured price, market price and count. The adapter only displays and
 * forwards; choosing the voucher is left to the listener, and new data arrives through setData,
 * which redraws.
 */
package com.tang.app.life.settlement;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.StringUtils;

import java.util.List;

/**
 * 结算列表：每组为同一类别的商品及其消费券，子项为商品
 */
public class SettlementAdapter extends BaseExpandableListAdapter {

	/**
	 * Groups in display order. Each group's getList() must be non-null, because getChildrenCount
	 * calls size() on it.
	 */
	private List<SettlementData> mList;
	private LayoutInflater mLayoutInflater;
	private ConsumeListener mConsumeListener;
	/**
	 * Built once per adapter and reused for every thumbnail.
	 */
	private DisplayImageOptions mDisplayImageOptions;

	public SettlementAdapter(Context context, List<SettlementData> list, ConsumeListener consumeListener) {
		initDisplayOptions();
		mLayoutInflater = LayoutInflater.from(context);
		mList = list;
		mConsumeListener = consumeListener;
	}

	/**
	 * Loading, empty-URI and failed images all show the default square. Loaded images are cached
	 * in memory and on disk.
	 */
	private void initDisplayOptions() {
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_square)
				.showImageForEmptyUri(R.drawable.default_square)
				.showImageOnFail(R.drawable.default_square)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}

	public List<SettlementData> getData() {
		return mList;
	}

	public void setData(List<SettlementData> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null list shows no groups.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_settlement_list_item_group, null);
			holder.consume = (TextView) convertView.findViewById(R.id.jie_suan_group_consume);
			holder.chooseButton = (Button) convertView.findViewById(R.id.jie_suan_group_choose_consume);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Final so that the click listener below captures this row's group.
		final SettlementData settlementData = mList.get(groupPosition);
		// A null or empty consume string means no voucher was chosen for the group.
		if (TextUtils.isEmpty(settlementData.getConsume())) {
			holder.consume.setText("未使用消费券");
		} else {
			holder.consume.setText("消费券:￥" + settlementData.getConsume());
		}
		// The listener is set on every bind, because a recycled row view may now show a different
		// group.
		holder.chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mConsumeListener.onChooseConsume(settlementData);
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_settlement_list_item_child, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.jie_suan_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.jie_suan_item_name);
			holder.price1 = (TextView) convertView.findViewById(R.id.jie_suan_item_price1);
			holder.price2 = (TextView) convertView.findViewById(R.id.jie_suan_item_price2);
			holder.count = (TextView) convertView.findViewById(R.id.jie_suan_item_count);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		Shops shops = mList.get(groupPosition).getList().get(childPosition);
		ImageLoader.getInstance().displayImage(shops.getGoods_thumb(), holder.imageView, mDisplayImageOptions);
		holder.title.setText(shops.getGood_name());
		// The price gets its colour from an HTML font tag rendered by Html.fromHtml.
		String html = "<font color=\"#f77118\">￥" + shops.getPrice() + "</font>";
		holder.price1.setText(Html.fromHtml(html));
		// The market price is passed through StringUtils.toDeleteString as the row's second price.
		holder.price2.setText(StringUtils.toDeleteString("￥" + shops.getMarket_price()));
		holder.count.setText("数量:" + shops.getCount());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private static class GroupViewHolder {
		private TextView consume;
		private Button chooseButton;
	}

	private static class ChildViewHolder {
		private ImageView imageView;
		private TextView title;
		private TextView price1;
		private TextView price2;
		private TextView count;
	}
}
