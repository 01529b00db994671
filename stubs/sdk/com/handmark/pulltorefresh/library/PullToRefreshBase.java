// Stands in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which Maven Central serves only as an apklib. Written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list view. A drag down while the list shows its first row, or up while it shows its
 * last row, calls the listener's matching method if the mode allows that end. Until
 * onRefreshComplete() is called no other refresh starts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has MANUAL_REFRESH_ONLY, but this stub has only these four values.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {

		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far, in dp, a finger must drag before letting go starts a refresh. */
	private static final int TRIGGER_DP = 48;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LoadingLabel mStartLabel;
	private final LoadingLabel mEndLabel;
	private final int mTouchSlop;
	private final int mTriggerDistance;

	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private boolean mPullingFromStart;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The library starts a refresh once the pull passes the loading layout's own height, while
		// this stub uses a fixed 48 dp instead.
		mTriggerDistance = (int) (TRIGGER_DP * context.getResources().getDisplayMetrics().density);

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mStartLabel = new LoadingLabel(context, "下拉刷新", "松开刷新", "正在刷新...");
		mEndLabel = new LoadingLabel(context, "上拉加载更多", "松开加载更多", "正在加载...");
		addStartLabel(mStartLabel.mView);
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mEndLabel.mView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Places the label shown while pulling down. By default it sits above the list.
	 */
	protected void addStartLabel(View label) {
		addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mStartLabel.hide();
		mEndLabel.hide();
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		final List<LoadingLabel> labels = new ArrayList<LoadingLabel>();
		if (includeStart) {
			labels.add(mStartLabel);
		}
		if (includeEnd) {
			labels.add(mEndLabel);
		}
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				for (LoadingLabel l : labels) {
					l.setLastUpdatedLabel(label);
				}
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				for (LoadingLabel l : labels) {
					l.setLoadingDrawable(drawable);
				}
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				for (LoadingLabel l : labels) {
					l.setPullLabel(pullLabel);
				}
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				for (LoadingLabel l : labels) {
					l.setRefreshingLabel(refreshingLabel);
				}
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				for (LoadingLabel l : labels) {
					l.setReleaseLabel(releaseLabel);
				}
			}
		};
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		((AdapterView<?>) mRefreshableView).setOnItemClickListener(listener);
	}

	public void setAdapter(ListAdapter adapter) {
		((AbsListView) mRefreshableView).setAdapter(adapter);
	}

	/**
	 * Shows the view in the list's place while the list's adapter is empty.
	 */
	public final void setEmptyView(View emptyView) {
		// This stub adds the empty view only when it has no parent, so a view already inside
		// another layout stays there, and it throws on null. The library first takes the view out
		// of its parent and accepts null.
		if (emptyView.getParent() == null) {
			mRefreshableViewWrapper.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		((AdapterView<?>) mRefreshableView).setEmptyView(emptyView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing inside took the touch (for example an empty list), so follow it here.
			mDownY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDragIfPulled(event.getY());
			}
			if (mDragging) {
				// The library scrolls the whole view with the finger and animates the loading
				// layout. This stub never moves the list and only changes the label's text and
				// visibility.
				currentLabel().showPulling(pulledDistance(event.getY()) >= mTriggerDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mDragging = false;
				if (pulledDistance(event.getY()) >= mTriggerDistance) {
					startRefresh();
				} else {
					currentLabel().hide();
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				currentLabel().hide();
			}
			return true;
		default:
			return true;
		}
	}

	private void startDragIfPulled(float y) {
		if (mRefreshing) {
			return;
		}
		float dy = y - mDownY;
		if (dy > mTouchSlop && (mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH) && isShowingFirstRow()) {
			mDragging = true;
			mPullingFromStart = true;
		} else if (-dy > mTouchSlop && (mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH) && isShowingLastRow()) {
			mDragging = true;
			mPullingFromStart = false;
		}
	}

	private float pulledDistance(float y) {
		return mPullingFromStart ? y - mDownY : mDownY - y;
	}

	private LoadingLabel currentLabel() {
		return mPullingFromStart ? mStartLabel : mEndLabel;
	}

	private void startRefresh() {
		mRefreshing = true;
		currentLabel().showRefreshing();
		if (mOnRefreshListener != null) {
			if (mPullingFromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private boolean isShowingFirstRow() {
		AbsListView list = (AbsListView) mRefreshableView;
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	private boolean isShowingLastRow() {
		AbsListView list = (AbsListView) mRefreshableView;
		int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		if (count == 0 || list.getChildCount() == 0) {
			return true;
		}
		return list.getLastVisiblePosition() >= count - 1
				&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/**
	 * One end's label and the texts it shows while pulling, ready to let go, and refreshing.
	 */
	private static class LoadingLabel implements ILoadingLayout {
		private final TextView mView;
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;
		private CharSequence mLastUpdatedLabel;

		LoadingLabel(Context context, CharSequence pullLabel, CharSequence releaseLabel, CharSequence refreshingLabel) {
			mView = new TextView(context);
			mView.setGravity(Gravity.CENTER);
			int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
			mView.setPadding(padding, padding, padding, padding);
			mView.setVisibility(View.GONE);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
		}

		void showPulling(boolean farEnough) {
			show(farEnough ? mReleaseLabel : mPullLabel);
		}

		void showRefreshing() {
			show(mRefreshingLabel);
		}

		void hide() {
			mView.setVisibility(View.GONE);
		}

		private void show(CharSequence label) {
			if (TextUtils.isEmpty(mLastUpdatedLabel)) {
				mView.setText(label);
			} else {
				mView.setText(label + "\n" + mLastUpdatedLabel);
			}
			mView.setVisibility(View.VISIBLE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			// The library puts the drawable in the loading layout's own image view, but this stub
			// sets it as the label's left compound drawable.
			mView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}
	}
}
