/*
 * Binds cart goods into list rows and forwards row actions to a CartChangeListener. getView reuses
 * a recycled row through its ViewHolder tag and redraws the row from the held list. It tags each
 * button and the checkbox with the row position, so that a click reports that position to the
 * listener. A click on the row itself opens the goods detail screen. The adapter never changes
 * counts or checked state itself; the listener is expected to change the data and call setData or
 * notify.
 */
package com.tang.app.life.shop;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.domain.Attribute;
import com.tang.app.life.store.Shops;
import com.tang.app.life.util.StringUtils;

import java.util.List;

public class ShopItemAdapter extends BaseAdapter {
	/**
	 * Rows shown; when null, getCount reports 0 and no rows are built.
	 */
	private List<Shops> mCartDataList;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions mDisplayImageOptions;
	private CartChangeListener mCartChangeListener;
	 /**
	  * Used to start the details screen when a row is clicked.
	  */
	 Context mContext;

	public ShopItemAdapter(Context context, List<Shops> dataList,
			DisplayImageOptions imageLoadOptions,
			CartChangeListener cartChangeListener) {
		mLayoutInflater = LayoutInflater.from(context);
		mCartDataList = dataList;
		mDisplayImageOptions = imageLoadOptions;
		mCartChangeListener = cartChangeListener;
		this.mContext = context;

	}

	@Override
	public int getCount() {
		return mCartDataList == null ? 0 : mCartDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mCartDataList.get(position);
	}
	/**
	 * Keeps the caller's list reference rather than a copy and redraws, so later edits to that
	 * list show after the next notify.
	 */
	public void setData(List<Shops> list){
		this.mCartDataList = list;
		notifyDataSetChanged();
	}
	/**
	 * Returns the very list the adapter holds, so changes through it alter the rows shown.
	 */
	public List<Shops> getData(){
		return this.mCartDataList;
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so an item's id changes when rows before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups run
		// once per inflated view.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the list does not apply the item root's layout params.
			convertView = mLayoutInflater.inflate(
					R.layout.activity_fragment_shop_list_item, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.shop_item_check);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.shop_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.shop_item_title);
			holder.price1 = (TextView) convertView
					.findViewById(R.id.shop_item_price_v1);
			holder.price2 = (TextView) convertView
					.findViewById(R.id.shop_item_price_v2);
			holder.attr = (TextView) convertView
					.findViewById(R.id.shop_item_attr);
			holder.goodsCount = (TextView) convertView
					.findViewById(R.id.shop_item_count);
			holder.minButton = (Button) convertView
					.findViewById(R.id.shop_item_count_min);
			holder.sumButton = (Button) convertView
					.findViewById(R.id.shop_item_add);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.shop_item_delete_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is rebound on each call because a recycled view still shows the previous
		// item's data.
		ImageLoader.getInstance().displayImage(
				this.mCartDataList.get(position).getGoods_thumb(),
				holder.imageView, mDisplayImageOptions);
		holder.name.setText(this.mCartDataList.get(position).getGood_name());
		// The price is wrapped in an HTML font tag and rendered with Html.fromHtml to color it;
		// price 12.5 reads ￥12.5.
		String price = "<font color=\"#f77118\">￥"
				+ this.mCartDataList.get(position).getPrice() + "</font>";
		holder.price1.setText(Html.fromHtml(price));
		// price2 shows the market price with the ￥ prefix, passed through
		// StringUtils.toDeleteString.
		holder.price2.setText(StringUtils.toDeleteString("￥"
				+ this.mCartDataList.get(position).getMarket_price()));
		
		holder.goodsCount.setText(this.mCartDataList.get(position).getCount()
				+ "");
		String attr = "";
		// attrs holds a JSON array of Attribute; each non-null entry's value is appended after a
		// space, so values Red and XL give " Red XL" with a leading space.
		List<Attribute> attrs = JSON.parseArray(this.mCartDataList.get(position).getAttrs(), Attribute.class);
		for (Attribute att : attrs) {
			if (att != null)
				attr += " " + att.getAttr_value();
		}
		holder.attr.setText(attr);

		// Each button's tag is rewritten on every bind so a recycled view reports the row it now
		// shows; the listener parses the tag through a string, so tag 4 becomes "4" and then 4.
		holder.minButton.setTag(position);
		holder.minButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCartChangeListener.onGoodsMin(Integer.valueOf(v.getTag()
						+ "").intValue());

			}
		});
		holder.sumButton.setTag(position);
		holder.sumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCartChangeListener.onGoodsSum(Integer.valueOf(v.getTag()
						+ "").intValue());

			}
		});

		holder.deleteButton.setTag(Integer.valueOf(position));
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCartChangeListener.onGoodsDelete(Integer.valueOf(v.getTag()
						+ "").intValue());
			}
		});

		holder.checkBox.setTag(Integer.valueOf(position));
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCartChangeListener.onGoodsChecked(Integer.valueOf(v
						.getTag() + "").intValue());
			}
		});
		
		// Set after the listener; setChecked does not fire an OnClickListener, so binding never
		// reports a check change.
		holder.checkBox.setChecked(mCartDataList.get(position).isChecked());
		
		// Uses the position captured at this bind to fetch the item and pass its good id as the
		// goods_id extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Shops shop = (Shops) getItem(position);
				Intent intent = new Intent(mContext,
						GoodsDetailsActivity.class);
				intent.putExtra("goods_id", shop.getGood_id());
				mContext.startActivity(intent);
			}
		});

		
		return convertView;
	}

	/**
	 * Caches one inflated row's child views; stored as that row's tag.
	 */
	private static class ViewHolder {
		private CheckBox checkBox;
		private ImageView imageView;
		private TextView name;
		private TextView price1;
		private TextView price2;
		private TextView attr;
		private TextView goodsCount;
		private Button minButton;
		private Button sumButton;
		private Button deleteButton;
	}


	
}
