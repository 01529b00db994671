/*
 * Binds GoodsSort items to grid cells showing a square product image, name, price prefixed with ￥
 * and a count, each cell opening GoodsDetailsActivity for its goods_id when tapped. The cell size
 * is computed once in the constructor from LaunchActivity.screenWidth and applied to every bound
 * image. The list given to the constructor is held directly. setNewsData replaces it and
 * setAddData appends to it, both followed by notifyDataSetChanged.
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
import com.tang.app.life.domain.GoodsSort;
import com.tang.app.life.launch.LaunchActivity;
import com.tang.app.life.util.UiHelper;

import java.util.List;

public class CategoryDetailsAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<GoodsSort> mList;

	private ImageLoader mImageLoader;
	
	private DisplayImageOptions options;

	private int  width;
    private int height;
	private Context mContext;
	public  CategoryDetailsAdapter(Context context,List<GoodsSort> list,ImageLoader imageloader,DisplayImageOptions options) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mImageLoader = imageloader;
		this.options = options;
		this.mContext = context;
		// Two columns share the screen width after subtracting UiHelper.dip2Px(context, 8) twice.
		// For example, with screenWidth 1080 and dip2Px returning 24, the result is (1080-24-24)/2
		// = 516. Height is set equal so each image is square.
		width=(LaunchActivity.screenWidth-UiHelper.dip2Px(context, 8)-UiHelper.dip2Px(context, 8))/2;
		height=width;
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

	public void setNewsData(List<GoodsSort> list) {
		mList = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Appends into the same list object the constructor or setNewsData received, so the caller's
	 * list grows too.
	 */
	public void setAddData(List<GoodsSort> list) {
		mList.addAll(list);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_categroy_gridview_item, null);
			holer.imageView = (ImageView) convertView .findViewById(R.id.imageview_icon);
			holer.textInduction = (TextView) convertView.findViewById(R.id.text_induction);
			holer.textPrice = (TextView) convertView.findViewById(R.id.text_price);
			holer.prasizeCount = (TextView) convertView.findViewById(R.id.zuixin_count);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		
		final GoodsSort goodsSort = mList.get(position); 

		holer.textInduction.setText(goodsSort.getGoods_name());
		holer.textPrice.setText("￥"+goodsSort.getShop_price());
		holer.prasizeCount.setText(mList.get(position).getCollentCount());
		// The size is reapplied on every bind, so recycled cells also get exactly width by height.
		ViewGroup.LayoutParams pm = holer.imageView.getLayoutParams();
		pm.height = height;
		pm.width = width;
		holer.imageView.setLayoutParams(pm);

		mImageLoader.displayImage(goodsSort.getGoods_img(), holer.imageView,options);
		
		// The listener is replaced on every bind so it captures this position's goodsSort, not the
		// item a recycled row showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GoodsDetailsActivity.class);
				intent.putExtra("goods_id", goodsSort.getGoods_id());
				
				
				mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	public static class ViewHolder {
		private ImageView imageView;
		private TextView textInduction;
		private TextView textPrice;
		private TextView prasizeCount;
	}
}
