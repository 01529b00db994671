/*
 * Drives the left-hand category list, showing each CategoryParentDTO name and highlighting one
 * selected row. The highlighted row has its marker image visible, a white background and red text.
 * Every other row hides the marker and uses a transparent background with black text. The
 * selection is only an index compared in getView.
 */
package com.tang.app.life.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tang.app.life.R;
import com.tang.app.life.domain.CategoryParentDTO;

import java.util.List;

public class CategoryLeftAdater extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private List<CategoryParentDTO> mList;
	private Context mContext;
	/**
	 * Defaults to 0, so the first row is highlighted until setSelectedItem is called.
	 */
	private int selectPosition;
	public  CategoryLeftAdater(Context context ,List<CategoryParentDTO> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;	
	}
	
	/**
	 * Only stores the index. The highlight moves only when the list redraws, for example after
	 * notifyDataSetChanged.
	 */
	public void setSelectedItem(int selected) 
    { 
		selectPosition = selected; 
    }
	
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	@Override
	public CategoryParentDTO getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers must use the position or getItem rather than the id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_fragment_category_left_list_item,null);
			holder.textView = (TextView)convertView.findViewById(R.id.categroy_name);
			holder.leftBg = (ImageView)convertView.findViewById(R.id.category_left_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryParentDTO parentDTO = mList.get(position);
		holder.textView.setText(parentDTO.getCat_name());
		// Both branches set visibility, background and text color, so a recycled row never keeps
		// the highlight of the row it showed before.
		if (selectPosition == position) {
			holder.leftBg.setVisibility(View.VISIBLE);
			holder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.red_normal));
		} else {
			holder.leftBg.setVisibility(View.GONE);
			holder.textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
			holder.textView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}
	public static class ViewHolder {
		TextView textView;
		ImageView leftBg;
	}
}
