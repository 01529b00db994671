/*
 * Turns GoodList items into list rows with an image, name, two prices and a divider, each row
 * opening GoodsDetailsActivity with its goods_id when tapped. The constructor's list is held
 * directly. setNewsData replaces it and setAddData appends to it, each followed by
 * notifyDataSetChanged. getView reuses rows through a tagged ViewHolder and hides the divider only
 * under the final row.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tang.app.life.R;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.util.StringUtils;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<GoodList> mList;

	private ImageLoader mImageLoader;
	
	private DisplayImageOptions options;

	private Context mContext;
	public  CategoryListAdapter(Context context,List<GoodList> list,ImageLoader imageloader,DisplayImageOptions options) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mImageLoader = imageloader;
		this.options = options;	
		this.mContext = context;
	
	}

	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the given list itself, and later setAddData calls append into it.
	 */
	public void setNewsData(List<GoodList> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	public void setAddData(List<GoodList> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_goods_list_item_layout, null);
			holer.goodsimage = (ImageView) convertView.findViewById(R.id.goods_image);
			holer.divider_line = (ImageView) convertView.findViewById(R.id.divider_line);
			holer.goodname = (TextView) convertView.findViewById(R.id.goods_name);
			holer.goodsmarketprice = (TextView) convertView.findViewById(R.id.goods_market_price);
			holer.goodsshopprice = (TextView) convertView.findViewById(R.id.goods_shop_price);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		
		final GoodList goodsSort = mList.get(position); 
		holer.goodname.setText(goodsSort.getGoods_name());
		// The goodsmarketprice view receives the shop price. The goodsshopprice view receives the
		// market price after it passes through StringUtils.toDeleteString.
		holer.goodsmarketprice.setText("￥"+goodsSort.getShop_price());
		holer.goodsshopprice.setText(StringUtils.toDeleteString("￥"+goodsSort.getMarket_price()));

		mImageLoader.displayImage(goodsSort.getGoods_img(), holer.goodsimage,options);
		
		// The listener is set on each bind so it uses the item now at this position, not one a
		// recycled row held earlier.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GoodsDetailsActivity.class);
				intent.putExtra("goods_id", goodsSort.getGoods_id());
				mContext.startActivity(intent);
			}
		});
		
		// 设置分割线
		if( position == mList.size()-1 ){
			holer.divider_line.setVisibility(View.GONE);
		}
		else{
			holer.divider_line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	public static class ViewHolder {
		private ImageView goodsimage;
		private TextView goodname;
		private TextView goodsmarketprice;
		private TextView goodsshopprice;
		private ImageView divider_line ;
	}
}
