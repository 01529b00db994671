package com.tang.app.life.goods;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tang.app.life.R;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.testing.AppTest;

import org.robolectric.RuntimeEnvironment;

/** The user's way to a good's details screen, and its options popup. */
public abstract class GoodsScreens extends AppTest {

    /** 分类 tab, a sub-category's picture, then the good in that category's grid. */
    protected GoodsDetailsActivity openGoods(Activity main, String subCategory, String name) throws Exception {
        GoodsDetailsActivity details = tapGoods(main, subCategory, name, () -> { });
        idleUntil(() -> shows(details, name));
        return details;
    }

    /** The same way, with a step taken just before the good is tapped; its details may still be loading. */
    protected GoodsDetailsActivity tapGoods(Activity main, String subCategory, String name, Runnable beforeTap) throws Exception {
        click(main, "分类");
        idleUntil(() -> shows(main, subCategory));
        View cell = (View) withText(main.getWindow().getDecorView(), subCategory).get(0).getParent();
        cell.findViewById(R.id.category_iv1).performClick();
        Activity list = follow(main);
        idleUntil(() -> shows(list, name));
        beforeTap.run();
        GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        int pos = grid.getPositionForView(withText(grid, name).get(0));
        grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
        return follow(list);
    }

    /** The content of the popup shown last (the options popup). */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
