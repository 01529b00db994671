/*
 * Puts a full-width header above a GridView's items by wrapping the adapter. The first row's
 * numColumns positions become the header container at position 0 plus empty cells as tall as the
 * header, and data item n moves to position n + numColumns. addHeaderView must be called before
 * setAdapter, because the wrapping happens only there. FullWidthLayout stretches the header across
 * the grid's inner width, and the measuring flag keeps GridView's measure pass from taking the
 * header view.
 */
package com.tang.app.life.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可加头部的 GridView：头部占满整行，排在网格最上面。
 * 头部这一行占 numColumns 个位置（头部本身加上 numColumns-1 个空格子），
 * 所以点击事件里第一个数据项的位置是 numColumns。
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private FrameLayout mHeaderContainer;
	/**
	 * Fallback used while getNumColumns is not yet positive.
	 */
	private int mRequestedNumColumns;
	private boolean mMeasuring;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		// Each call replaces the previous container, so only one header is kept.
		mHeaderContainer = new FullWidthLayout(getContext());
		mHeaderContainer.addView(v, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Without a header the adapter is passed on unwrapped, and positions match the data.
		if (mHeaderContainer != null && adapter != null) {
			adapter = new HeaderAdapter(adapter);
		}
		super.setAdapter(adapter);
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		mRequestedNumColumns = numColumns;
	}

	private int getHeaderCells() {
		// Example: 2 columns gives 2 header cells, so data item 0 sits at position 2; with no
		// positive count anywhere, one cell.
		int numColumns = getNumColumns() > 0 ? getNumColumns() : mRequestedNumColumns;
		return numColumns > 0 ? numColumns : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// GridView 测量时会取第 0 项；此时给它一个空格子，避免把已在界面上的头部再取出来
		mMeasuring = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mMeasuring = false;
	}

	@Override
	protected void layoutChildren() {
		// 空格子要跟着头部的新高度重新测量
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof EmptyCell) {
				getChildAt(i).forceLayout();
			}
		}
		super.layoutChildren();
	}

	/** 头部的外层：宽度取整个网格的宽度，而不是一列的宽度 */
	private class FullWidthLayout extends FrameLayout {

		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			GridViewWithHeaderAndFooter grid = GridViewWithHeaderAndFooter.this;
			// Grid width minus padding; while it is still zero, the spec passed in is used
			// unchanged.
			int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 头部那一行里的空格子，高度与头部相同 */
	private class EmptyCell extends View {

		EmptyCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height is copied from the header container's last measured height.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeaderContainer.getMeasuredHeight());
		}
	}

	private class HeaderAdapter extends BaseAdapter {

		private ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public int getCount() {
			// Header cells count as items, so the grid keeps the whole first row for them.
			return getHeaderCells() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			int cells = getHeaderCells();
			return position < cells ? null : mAdapter.getItem(position - cells);
		}

		@Override
		public long getItemId(int position) {
			int cells = getHeaderCells();
			return position < cells ? -1 : mAdapter.getItemId(position - cells);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because the header row's cells are disabled, as isEnabled below reports.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int cells = getHeaderCells();
			return position >= cells && mAdapter.isEnabled(position - cells);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int cells = getHeaderCells();
			// IGNORE_ITEM_VIEW_TYPE keeps the header and empty cells out of view recycling, so the
			// header container is never handed back as a convertView for a data item.
			return position < cells ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - cells);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int cells = getHeaderCells();
			// Outside measuring, position 0 always returns the same container instance.
			if (position == 0 && !mMeasuring) {
				return mHeaderContainer;
			}
			if (position < cells) {
				return new EmptyCell(parent.getContext());
			}
			return mAdapter.getView(position - cells, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are passed to the wrapped adapter, so its notifyDataSetChanged refreshes
			// the grid directly.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
