/*
 * Runs an image carousel on top of Gallery. start stores the dot drawables, image loader and
 * interval, attaches the adapter and then calls setImages, which copies the URL list, builds one
 * dot ImageView per image and selects the first. A posted runnable moves the selection on by one
 * every interval and wraps to the first, and the selection listener repaints the dots. schedule
 * removes any pending advance before posting, so repeated calls leave one timer. Detaching cancels
 * it, and attaching restarts it while running.
 */
package com.tang.app.life.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片 Gallery，每隔 interval 毫秒翻到下一张，最后一张后回到第一张；
 * 指示圆点放在传入的 LinearLayout 里，每张图一个
 */
public class MyGallery extends Gallery {

	private Context mContext;
	private List<String> mUrls = new ArrayList<String>();
	private ImageAdapter mAdapter = new ImageAdapter();
	/**
	 * schedule posts nothing until start sets this.
	 */
	private boolean mRunning;
	private int mInterval;
	private LinearLayout mDotLayout;
	private int mFocusedDot;
	private int mNormalDot;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	/**
	 * It reposts itself every time, so it runs until removeCallbacks; with zero or one image it
	 * only reposts.
	 */
	private Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			int count = mAdapter.getCount();
			if (count > 1) {
				// Example: with 3 images, position 2 gives (2+1)%3 = 0, back to the first.
				setSelection((getSelectedItemPosition() + 1) % count);
			}
			postDelayed(this, mInterval);
		}
	};

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
		setUnselectedAlpha(1f);
		setHorizontalFadingEdgeEnabled(false);
	}

	public boolean isRunning() {
		return mRunning;
	}

	/**
	 * setImages runs last because it uses mContext and mDotLayout, and the adapter uses the loader
	 * and options, all of which are set above.
	 */
	public void start(Context context, List<String> urls, AdapterView.OnItemClickListener onItemClickListener,
			int interval, LinearLayout dotLayout, int focusedDot, int normalDot,
			ImageLoader imageLoader, DisplayImageOptions options) {
		mContext = context;
		mInterval = interval;
		mDotLayout = dotLayout;
		mFocusedDot = focusedDot;
		mNormalDot = normalDot;
		mImageLoader = imageLoader;
		mOptions = options;
		setOnItemClickListener(onItemClickListener);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showDot(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		setAdapter(mAdapter);
		setImages(urls);
		mRunning = true;
		schedule();
	}

	public void setImages(List<String> urls) {
		// Copied, so later changes to the caller's list do not alter the adapter's data without a
		// notify.
		mUrls = new ArrayList<String>(urls);
		mDotLayout.removeAllViews();
		// Gives a 4dp margin on each side of every dot, converted to pixels.
		int margin = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mUrls.size(); i++) {
			ImageView dot = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			mDotLayout.addView(dot, params);
		}
		mAdapter.notifyDataSetChanged();
		if (!mUrls.isEmpty()) {
			// Guarded because an empty list has no position 0; showDot(0) then finds no dots and
			// changes nothing.
			setSelection(0);
		}
		showDot(0);
		// Restarts the countdown, so a new first image stays up for a full interval.
		schedule();
	}

	private void showDot(int position) {
		for (int i = 0; i < mDotLayout.getChildCount(); i++) {
			((ImageView) mDotLayout.getChildAt(i)).setImageResource(i == position ? mFocusedDot : mNormalDot);
		}
	}

	private void schedule() {
		removeCallbacks(mNextRunnable);
		if (mRunning) {
			postDelayed(mNextRunnable, mInterval);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-posting runnable while the view is detached.
		removeCallbacks(mNextRunnable);
		super.onDetachedFromWindow();
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return mUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused as they are; only a new view gets the scale type and
			// full-size layout params.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mImageLoader.displayImage(mUrls.get(position), imageView, mOptions);
			return imageView;
		}
	}
}
