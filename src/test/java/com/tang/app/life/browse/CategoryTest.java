/*
 * Drives the category tab: a parent on the left switches the tiles shown, a tile opens its goods
 * grid, which pages by pull-up and refreshes by pull-down, and the header's search box opens the
 * search screen. It reuses drag, pull and tapRow from ShortcutsTest, and one test changes the
 * server's data before the app starts.
 */
package com.tang.app.life.browse;

import static com.tang.app.life.browse.ShortcutsTest.drag;
import static com.tang.app.life.browse.ShortcutsTest.pull;
import static com.tang.app.life.browse.ShortcutsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tang.app.life.R;
import com.tang.app.life.category.CategoryMainListActivity;
import com.tang.app.life.search.SearchActivity;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;

/** The category tab, a sub-category's goods grid, and search from the category header. */
public class CategoryTest extends AppTest {

    /** Taps the picture of the sub-category tile with this name. */
    private static void tapTile(Activity main, String name) {
        ((View) withText(main.getWindow().getDecorView(), name).get(0).getParent()).findViewById(R.id.category_iv1).performClick();
    }

    @Test
    public void categoryTabSwitchesParentsAndOpensGoodsGrid() throws Exception {
        Activity main = startApp();
        click(main, "分类");
        idleUntil(() -> shows(main, "零食"));
        assertTrue(shows(main, "蛋糕"));
        assertFalse(shows(main, "女装"));

        // 蛋糕 has 11 goods: a pull-up (the grid blanks all but its 正在加载更多 label) appends the 11th once.
        tapTile(main, "蛋糕");
        Activity cakes = follow(main);
        idleUntil(() -> shows(cakes, "草莓奶油蛋糕"));
        PullToRefreshBase<?> cakeGrid = (PullToRefreshBase<?>) cakes.findViewById(R.id.pull_refresh_list);
        AbsListView cells = (AbsListView) cakeGrid.getRefreshableView();
        // Drags up until 正在加载更多 appears; each failed try idles the main looper first, and ten
        // tries are allowed before failing.
        for (int i = 0; !shows(cakes, "正在加载更多"); i++) {
            assertTrue("cannot pull", i < 10);
            shadowOf(Looper.getMainLooper()).idle();
            drag(cakes, cakeGrid, 0.8f, 0.2f, "");
        }
        // Once the label is gone the 11th goods has been appended; selecting position 10 scrolls
        // it into view so its name can be found.
        idleUntil(() -> !shows(cakes, "正在加载更多"));
        cells.setSelection(10);
        idleUntil(() -> shows(cakes, "生日蛋糕"));
        assertEquals(11, cells.getCount());
        back();

        // Tapping 服饰 replaces the tiles: 女装 and 男装 show, 零食 from the first parent does not.
        tapRow((AbsListView) main.findViewById(R.id.category_left_listview), "服饰");
        assertTrue(shows(main, "女装") && shows(main, "男装"));
        assertFalse(shows(main, "零食"));

        tapTile(main, "女装");
        Activity goods = follow(main);
        assertTrue(goods instanceof CategoryMainListActivity);
        idleUntil(() -> shows(goods, "连衣裙"));
        assertTrue(shows(goods, "针织衫"));
        assertFalse(shows(goods, "衬衫"));
        PullToRefreshBase<?> grid = (PullToRefreshBase<?>) goods.findViewById(R.id.pull_refresh_list);
        // A pull-down refresh of a 2-goods grid must leave the same 2 goods, not doubled ones.
        pull(goods, grid, false);
        assertEquals(2, ((AbsListView) grid.getRefreshableView()).getAdapter().getCount());
        assertTrue(shows(goods, "连衣裙"));

        back();
        tapTile(main, "童装");
        Activity none = follow(main);
        // 童装 has no goods, so the grid shows 暂无商品 and the toast reads 暂无更多数据.
        idleUntil(() -> shows(none, "暂无商品"));
        assertEquals("暂无更多数据", toast());
    }

    @Test
    public void categoryTabOfAShopWithoutCategoriesIsEmpty() throws Exception {
        // With every category removed, the left list still gets an adapter, with 0 rows, which is
        // why the wait is on the adapter.
        server.removeCategories();
        Activity main = startApp();
        click(main, "分类");
        AbsListView parents = main.findViewById(R.id.category_left_listview);
        idleUntil(() -> parents.getAdapter() != null);
        assertEquals(0, parents.getCount());
    }

    @Test
    public void searchFromCategoryHeader() throws Exception {
        Activity main = startApp();
        click(main, "分类");
        main.findViewById(R.id.category_search).performClick();
        Activity search = follow(main);
        assertTrue(search instanceof SearchActivity);

        search.findViewById(R.id.category_search_iv).performClick();
        // Searching with an empty box is refused with a toast.
        assertEquals("请输入搜索关键字", toast());

        ((EditText) search.findViewById(R.id.category_search)).setText("花束");
        search.findViewById(R.id.category_search_iv).performClick();
        idleUntil(() -> shows(search, "红玫瑰花束"));
        assertTrue(shows(search, "粉百合花束"));
        assertFalse(shows(search, "草莓奶油蛋糕"));
    }
}
