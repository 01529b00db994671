/*
 * Draws one dot per ViewPager page in a centred row and fills the current page's dot. setViewPager
 * makes this view the pager's page-change listener and registers an observer on the pager's
 * adapter, so both page selections and adapter changes lead to a redraw. A caller's own listener
 * goes through setOnPageChangeListener and receives every event this view forwards. onMeasure and
 * onDraw use the same spacing of one radius between dots, so the measured width and the drawn row
 * agree.
 */
package com.tang.app.life.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点指示器：每页一个圆点，当前页的圆点用填充色画
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Radius in pixels; it is also the gap left between neighbouring dots.
	 */
	private float mRadius = 6;
	private Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Registered on the adapter in setViewPager, so adding or removing pages remeasures and
	 * redraws the row.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPagePaint.setStyle(Paint.Style.FILL);
		mPagePaint.setColor(0x88FFFFFF);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setColor(0xFFCCCCCC);
		mStrokePaint.setStrokeWidth(1);
		mFillPaint.setStyle(Paint.Style.FILL);
		mFillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int fillColor) {
		mFillPaint.setColor(fillColor);
		invalidate();
	}

	public void setRadius(float radius) {
		mRadius = radius;
		requestLayout();
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mStrokePaint.setStrokeWidth(strokeWidth);
		requestLayout();
		invalidate();
	}

	/**
	 * Returns zero with no pager or no adapter; onDraw then draws nothing and onMeasure reserves
	 * only padding and one dot's height.
	 */
	private int getCount() {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return 0;
		}
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float diameter = 2 * mRadius + mStrokePaint.getStrokeWidth();
		// Example: 3 pages, radius 6, stroke 1, no padding gives a diameter of 13 and a width of
		// 3*13 + 2*6 = 51, the same as onDraw's two steps of 19 plus one diameter.
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + count * diameter + Math.max(count - 1, 0) * mRadius);
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centre-to-centre distance is one diameter plus one radius of gap; cx starts half of
		// (count-1) steps left of the centre, so the row is centred.
		float step = 3 * mRadius + mStrokePaint.getStrokeWidth();
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + (innerWidth - (count - 1) * step) / 2f;
		float cy = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < count; i++) {
			float x = cx + i * step;
			canvas.drawCircle(x, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
			// The outline is drawn over every dot, and skipped when the stroke width is zero.
			if (mStrokePaint.getStrokeWidth() > 0) {
				canvas.drawCircle(x, cy, mRadius, mStrokePaint);
			}
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// The same pager returns early, so the observer is not registered twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null && mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().unregisterDataSetObserver(mObserver);
		}
		mViewPager = view;
		// This replaces any listener already set on the pager, so a caller must pass its listener
		// to setOnPageChangeListener to keep getting events.
		mViewPager.setOnPageChangeListener(this);
		if (mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().registerDataSetObserver(mObserver);
		}
		mCurrentPage = mViewPager.getCurrentItem();
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot; scroll offsets are only forwarded, so the fill
		// jumps from dot to dot rather than sliding.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
