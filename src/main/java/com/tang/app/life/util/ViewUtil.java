/*
 * Resizes list and grid views to the full height of their content. Each method asks the adapter
 * for the needed rows, measures each one unconstrained, and adds up their heights plus the gaps
 * between them. It then writes the total into the view's layout params, so the view no longer
 * needs to scroll on its own.
 */
package com.tang.app.life.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ViewUtil {
    /**
     * Returns 0 and leaves the layout unchanged when no adapter is set; otherwise it returns the
     * pixel height it applied. Example: three 50 px rows with a 2 px divider give 150 + 2 × 2 =
     * 154.
     */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        int measureHeight = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return measureHeight;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();

        // The number of dividers is one less than the number of items, and never below zero, so an
        // empty list gets height 0.
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        measureHeight = params.height;
        return measureHeight;
    }


    /**
     * spacing is the vertical gap in pixels, added once between each pair of rows. The method
     * returns without changes when no adapter is set.
     */
    public static void setGridViewHeightBasedOnChildren(GridView gridView,int spacing) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int count = listAdapter.getCount();
        // This step assumes two columns: the row count is the item count halved and rounded up.
        // The heights of the first that many items are summed. Example: 5 items give 3 rows, so
        // the height is h0 + h1 + h2 + 2 × spacing. A count of 0 or 1 is left as is.
        if (count > 1) {
            if (count % 2 == 0) {
                count = count / 2;
            } else {
                count = count / 2 + 1;
            }
        }
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(1, 1); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();

        params.height = totalHeight
                + (spacing * Math.max(count - 1, 0));
        gridView.setLayoutParams(params);

    }
}
