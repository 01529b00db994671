/*
 * Exercises the home screen's shortcut screens and brand list against the test server, mostly
 * through their pull-to-refresh lists. drag synthesises a finger gesture and reports whether a
 * label showed before the finger lifted; pull repeats drag until the release label shows, then
 * waits out the refreshing label; pullAfterFailures runs one pull-up against an unreachable server
 * and one with no network before the page finally loads. Tests first enlarge the server's data
 * with copy so that a second page exists.
 */
package com.tang.app.life.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tang.app.life.R;
import com.tang.app.life.advertisement.AdvertisementActivity;
import com.tang.app.life.category.CategoryNewActivity;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;

/** The home screen's shortcuts 定制, 资讯, 最新, 优惠套餐 and the brand block. */
public class ShortcutsTest extends AppTest {

    /** Drags a finger over the view, from and to fractions of its height; lets go and tells whether the label was ready. */
    static boolean drag(Activity a, View v, float from, float to, String ready) {
        // All events share the down time t; the moves are 20 ms apart and the last is held at t +
        // 1000, so the list sees a finger resting at the end point.
        long t = SystemClock.uptimeMillis();
        // Example: on a view 1000 pixels high, 0.8 to 0.2 runs from y 800 to 200 at the horizontal
        // centre, in five moves of 120 pixels.
        float x = v.getWidth() / 2f, y0 = v.getHeight() * from, y1 = v.getHeight() * to;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y1, 0));
        // The label is read before ACTION_UP, because releasing starts the refresh and replaces
        // the release label.
        boolean shown = shows(a, ready);
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y1, 0));
        return shown;
    }

    /** Pulls the list down or (scrolling it to its end first) up until it refreshes, and waits for the reply. */
    static void pull(Activity a, PullToRefreshBase<?> v, boolean up) {
        // Pulling up runs 0.8 to 0.2 of the height and waits for 松开加载更多; pulling down runs 0.2 to
        // 0.8 and waits for 松开刷新. A missed drag is retried after idling the main looper, up to ten
        // times.
        for (int i = 0; !drag(a, v, up ? 0.8f : 0.2f, up ? 0.2f : 0.8f, up ? "松开加载更多" : "松开刷新"); i++) {
            assertTrue("cannot pull", i < 10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String refreshing = up ? "正在加载..." : "正在刷新...";
        assertTrue(shows(a, refreshing));
        idleUntil(() -> !shows(a, refreshing));
    }

    /** Pulls up while the server can't be reached, then offline, then again: the page that failed comes. */
    private void pullAfterFailures(Activity a, PullToRefreshBase<?> v) {
        AbsListView list = (AbsListView) v.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        // Port 1 on the local host refuses the connection, so this pull-up fails; the real server
        // URL is restored right after.
        System.setProperty("life.server", "http://127.0.0.1:1");
        pull(a, v, true);
        System.setProperty("life.server", server.url());
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With no active network the drag still reaches 松开加载更多, but releasing starts no loading,
        // so 正在加载... never shows.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(drag(a, v, 0.8f, 0.2f, "松开加载更多"));
        assertFalse(shows(a, "正在加载..."));
        shadowOf(cm).setActiveNetworkInfo(on);
        // With the network and server back, this pull-up loads the page that failed; callers check
        // it by the item count.
        pull(a, v, true);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row or cell showing this text. */
    static void tapRow(AbsListView list, String text) {
        View row = withText(list, text).get(0);
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Follows the goods details screen opened from the given one and waits for the goods' name. */
    private Activity details(Activity from, String name) throws Exception {
        Activity d = follow(from);
        idleUntil(() -> shows(d, name));
        return d;
    }

    private Activity shortcut(int icon) throws Exception {
        Activity main = startApp();
        idleUntil(() -> shows(main, "甜心烘焙"));
        main.findViewById(icon).performClick();
        return follow(main);
    }

    private static String bannerImage(Activity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_pager_v1);
        // The banner pager must hold 3 pages; tapping the first starts the advertisement screen,
        // whose IMAGE_URL extra is returned.
        assertEquals(3, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        return shadowOf(a).getNextStartedActivity().getStringExtra(AdvertisementActivity.IMAGE_URL);
    }

    @Test
    public void dingzhiShowsCakesThenFlowersAndOpensGoods() throws Exception {
        // The copies give cakes and flowers more goods than one page: each grid starts at 40 cells
        // and reaches 41 after the page that first failed.
        server.copy("goods", "goods_id", "11", 30);
        server.copy("goods", "goods_id", "17", 35);
        Activity d = shortcut(R.id.home_ding_zhi_image);
        idleUntil(() -> shows(d, "草莓奶油蛋糕"));
        PullToRefreshBase<?> grid = (PullToRefreshBase<?>) d.findViewById(R.id.dingzhi_gridview);
        AbsListView cells = (AbsListView) grid.getRefreshableView();
        assertEquals(40, cells.getAdapter().getCount());
        pullAfterFailures(d, grid);
        assertEquals(41, cells.getAdapter().getCount());
        click(d, "鲜花");
        // Switching to 鲜花 reloads the grid to its first 40 cells; selecting position 0 brings the
        // flower rows back into view.
        idleUntil(() -> cells.getCount() == 40);
        cells.setSelection(0);
        idleUntil(() -> shows(d, "红玫瑰花束"));
        assertFalse(shows(d, "草莓奶油蛋糕"));
        pullAfterFailures(d, grid);
        assertEquals(41, cells.getAdapter().getCount());
        tapRow(cells, "郁金香花束");
        details(d, "郁金香花束");
    }

    @Test
    public void zixunShowsNewsBannerAndGoods() throws Exception {
        server.copy("news", "news_id", "5", 36);
        Activity z = shortcut(R.id.home_zi_xun_image);
        idleUntil(() -> shows(z, "连衣裙"));
        assertTrue(bannerImage(z).endsWith("/img/ad_news_1.png"));
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) z.findViewById(R.id.zixun_list_view);
        AbsListView rows = (AbsListView) list.getRefreshableView();
        pullAfterFailures(z, list);
        // Two leading rows plus 41 news items once the second page has loaded.
        assertEquals(2 + 41, rows.getAdapter().getCount());
        tapRow(rows, "草莓奶油蛋糕");
        details(z, "草莓奶油蛋糕");
    }

    @Test
    public void zuixinShowsNewestGoods() throws Exception {
        Activity z = shortcut(R.id.home_zui_xin_image);
        idleUntil(() -> shows(z, "香薰蜡烛"));
        AbsListView grid = (AbsListView) z.findViewById(R.id.zuixin_list_view);
        assertEquals(2 + 20, grid.getAdapter().getCount());
        tapRow(grid, "牛肉干");
        details(z, "牛肉干");
    }

    @Test
    public void youhuiShowsOffersBannerAndGoods() throws Exception {
        server.copy("news", "news_id", "9", 17);
        Activity y = shortcut(R.id.home_you_hui_tao_can_image);
        idleUntil(() -> shows(y, "衬衫"));
        assertTrue(bannerImage(y).endsWith("/img/ad_offer_1.png"));
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) y.findViewById(R.id.youhui_list_view);
        AbsListView rows = (AbsListView) list.getRefreshableView();
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1)); // the banner's row opens nothing
        pullAfterFailures(y, list);
        assertEquals(2 + 21, rows.getAdapter().getCount());
        tapRow(rows, "粉百合花束");
        details(y, "粉百合花束");
    }

    @Test
    public void brandListPagesAndOpensBrandGoods() throws Exception {
        Activity main = startApp();
        idleUntil(() -> shows(main, "甜心烘焙"));
        click(main, "品牌");
        Activity b = follow(main);
        idleUntil(() -> shows(b, "花语"));
        assertTrue(shows(b, "全场8.5折"));
        assertFalse(shows(b, "全场折")); // 麦香坊 has no discount
        PullToRefreshBase<?> list = (PullToRefreshBase<?>) b.findViewById(R.id.brand_list);
        AbsListView rows = (AbsListView) list.getRefreshableView();
        // 甜心烘焙's row, reused for 麦香坊 (no end time), keeps no 剩余时间.
        View row = rows.getAdapter().getView(1, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.home_list_item_remain_time)).getText().toString().startsWith("剩余时间:"));
        assertEquals("", ((TextView) rows.getAdapter().getView(2, row, rows).findViewById(R.id.home_list_item_remain_time)).getText().toString());
        pull(b, list, true);
        // One pull-up brings the list to 12 brands behind one leading row.
        assertEquals(1 + 12, rows.getAdapter().getCount());
        tapRow(rows, "简行");
        Activity goods = follow(b);
        assertTrue(goods instanceof CategoryNewActivity);
        idleUntil(() -> shows(goods, "休闲裤"));
        assertFalse(shows(goods, "衬衫"));
    }
}
