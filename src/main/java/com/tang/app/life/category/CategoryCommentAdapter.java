/*
 * Shows a list of CommentDTO entries as rows with the commenter's name, time, text and an avatar
 * loaded asynchronously through Universal Image Loader. The backing list starts empty. setNewsData
 * swaps in the caller's list and setAddData appends to whichever list is current; both then ask
 * the attached list view to redraw. getView reuses recycled rows through a ViewHolder kept in the
 * row's tag, so views are looked up only once per inflated row.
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
import com.tang.app.life.domain.CommentDTO;

import java.util.ArrayList;
import java.util.List;

public class CategoryCommentAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}

	/**
	 * Starts as an empty list, so getCount is 0 and setAddData can append before any setNewsData
	 * call.
	 */
	private List<CommentDTO> mList = new ArrayList<>();

	private ImageLoader mImageLoader;
	
	private DisplayImageOptions options;

	private Context mContext;

	public  CategoryCommentAdapter(Context context, ImageLoader imageloader, DisplayImageOptions options) {
		mLayoutInflater = LayoutInflater.from(context);
		this.mImageLoader = imageloader;
		this.mContext = context;
		// Builds its own display options: user_icon is shown while loading, for an empty URI and
		// on failure, and images are cached in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_icon)
				.showImageForEmptyUri(R.drawable.user_icon)
				.showImageOnFail(R.drawable.user_icon).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.build();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the CommentDTO, so callers must index their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later setAddData calls append
	 * into that same list.
	 */
	public void setNewsData(List<CommentDTO> items) {
		mList = items;
		notifyDataSetChanged();
	}
	
	public void setAddData(List<CommentDTO> items) {
		mList.addAll(items);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer;
		// A row is inflated only when the list view has no recycled row to hand back; otherwise
		// the holder stored by setTag is reused.
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.activity_comment_item, null);
			holer.avater = (ImageView) convertView .findViewById(R.id.avater_iv);
			holer.name = (TextView) convertView.findViewById(R.id.name_text);
			holer.createtime = (TextView) convertView.findViewById(R.id.create_time_text);
			holer.comment = (TextView) convertView .findViewById(R.id.comment_text);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		final CommentDTO commentDTO = mList.get(position);
		holer.name.setText(commentDTO.getUser_name());
		holer.createtime.setText(commentDTO.getTimes());
		holer.comment.setText(commentDTO.getContent());

		mImageLoader.displayImage(commentDTO.getHeader(), holer.avater,
				options);
		
		return convertView;
	}
	public static class ViewHolder {
		private ImageView avater;
		private TextView name;
		private TextView createtime;
		private TextView comment;
	}
}
