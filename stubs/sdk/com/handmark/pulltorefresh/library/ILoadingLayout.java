// Stands in for the pull-to-refresh library's ILoadingLayout (com.handmark.pulltorefresh.library),
// which Maven Central serves only as an apklib. Written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * The texts and icon of the row shown while a list is pulled or refreshing.
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
