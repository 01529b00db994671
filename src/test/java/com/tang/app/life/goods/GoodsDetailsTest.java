/*
 * Opens goods through GoodsScreens and checks the details screen: its price labels and counters,
 * the gallery, and the three tabs that all fill one pull-to-refresh list. It also covers paging by
 * pulling up, what happens when the good has vanished, the favourite and customer-service menu
 * items, and the cart icon. The helpers reach the list through the wrapper's refreshable view and
 * count only the app's own adapter rows. pullUp feeds a real drag so the list's own load-more path
 * runs, and it waits for the loading label to appear and then clear.
 */
package com.tang.app.life.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tang.app.life.R;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.login.LoginActivity;
import com.tang.app.life.main.MainActivity;
import com.tang.app.life.view.MyGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import io.rong.imkit.RongIM;

/** Goods details and its tabs, favourite, customer service and the cart icon. */
public class GoodsDetailsTest extends GoodsScreens {

    /**
     * The description tab fills 3 rows, the last of which is a WebView; the comments tab shows 3
     * comments; the sales tab shows a first page of 10 records.
     */
    @Test
    public void detailsShowGoodAndItsTabs() throws Exception {
        GoodsDetailsActivity d = openGoods(startApp(), "蛋糕", "草莓奶油蛋糕");
        assertTrue(shows(d, "￥128.00") && shows(d, "￥166.40"));
        assertTrue(shows(d, "销量 21件") && shows(d, "好评 3人") && shows(d, "喜欢 0人"));
        assertEquals(3, ((MyGallery) d.findViewById(R.id.campus_gallery)).getAdapter().getCount());
        ListView list = list(d);
        // The description rows arrive asynchronously; row 2 holds the WebView whose loaded HTML
        // carries the description.
        idleUntil(() -> list.getCount() == 3);
        WebView web = (WebView) list.getAdapter().getView(2, null, list).findViewById(R.id.textview_web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("草莓奶油蛋糕，精选好物。"));

        d.findViewById(R.id.details_title_2).performClick();
        // rows() counts the wrapped adapter only, so the list's header and footer rows are not
        // counted.
        idleUntil(() -> rows(list) == 3);
        // Rows are only built once they are near the screen, so the list is scrolled before their
        // text is looked up.
        scrollTo(list, 2);
        assertTrue(shows(d, "孩子很喜欢") && shows(d, "包装精美，送货快") && shows(d, "很好吃，奶油不腻"));
        d.findViewById(R.id.details_title_3).performClick();
        idleUntil(() -> rows(list) == 10);
        scrollTo(list, 2);
        assertTrue(shows(d, "小陈") && shows(d, "2016-03-20 10:00:00"));
    }

    @Test
    public void pullUpLoadsNextPageOfCommentsAndSalesRecords() throws Exception {
        // Eight posted comments plus the 3 already stored make 11, so a first page of 10 leaves
        // exactly one for the next page.
        for (int i = 0; i < 8; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/index.php?c=goods&a=addGoodsComment").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("uid=1&goods_id=1&content=ok" + i).getBytes());
            c.getInputStream().close();
        }
        GoodsDetailsActivity d = openGoods(startApp(), "蛋糕", "草莓奶油蛋糕");
        ListView list = list(d);
        d.findViewById(R.id.details_title_2).performClick();
        idleUntil(() -> rows(list) == 10);
        pullUp(d);
        // Page two adds the one remaining comment: 10 + 1.
        assertEquals(11, rows(list));
        scrollTo(list, list.getCount() - 1);
        assertTrue(shows(d, "很好吃，奶油不腻"));

        d.findViewById(R.id.details_title_3).performClick();
        idleUntil(() -> rows(list) == 10);
        // The sales records also number 11, so one pull-up adds the last record.
        pullUp(d);
        assertEquals(11, rows(list));
        scrollTo(list, list.getCount() - 1);
        assertTrue(shows(d, "2016-03-10 10:00:00"));
    }

    @Test
    public void buyCartAndDescriptionWaitForTheDetails() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        // The brand is removed after the goods list has loaded and before the tap, so loading the
        // details fails with 商品不存在.
        GoodsDetailsActivity d = tapGoods(main, "蛋糕", "草莓奶油蛋糕", () -> server.removeBrand("1"));
        idleUntil(() -> "商品不存在".equals(toast()));
        d.findViewById(R.id.iv_buy).performClick();
        d.findViewById(R.id.iv_add_shoppcar).performClick();
        d.findViewById(R.id.details_title_1).performClick();
        // Runs any posted work first, so that a popup opened late by the buy, cart or description
        // taps would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void favouriteAsksLoginThenShowsInFavourites() throws Exception {
        Activity main = startApp();
        GoodsDetailsActivity d = openGoods(main, "蛋糕", "草莓奶油蛋糕");
        // Without a login the favourite item opens LoginActivity; once logged in, the same item
        // succeeds.
        shadowOf(d).clickMenuItem(R.id.goods_collect);
        Activity login = follow(d);
        assertEquals(LoginActivity.class, login.getClass());
        ((EditText) login.findViewById(R.id.user_name)).setText("demo");
        ((EditText) login.findViewById(R.id.user_password)).setText("123456");
        login.findViewById(R.id.user_login).performClick();
        idleUntil(login::isFinishing);
        settle();
        shadowOf(d).clickMenuItem(R.id.goods_collect);
        idleUntil(() -> "收藏成功".equals(toast()));
        back();
        back();
        click(main, "我的");
        main.findViewById(R.id.mine_list_item_collect_layout).performClick();
        // Mine's favourites row opens the list, which now holds the cake.
        Activity favourites = follow(main);
        idleUntil(() -> shows(favourites, "草莓奶油蛋糕"));
    }

    @Test
    public void customerServiceMenuAsksChatServiceForChat() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        GoodsDetailsActivity d = openGoods(main, "零食", "坚果礼盒");
        // customerServiceChats records each chat request; reading its size first lets the test
        // find this request's entry by index.
        int asked = RongIM.customerServiceChats.size();
        // On this screen the goods_share menu item is the one that starts the customer-service
        // chat.
        shadowOf(d).clickMenuItem(R.id.goods_share);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("开始会话聊天", toast());
        assertEquals(asked + 1, RongIM.customerServiceChats.size());
        // The recorded request's second element is 在线客服.
        assertEquals("在线客服", RongIM.customerServiceChats.get(asked)[1]);
    }

    @Test
    public void cartIconOpensMainOnCartTab() throws Exception {
        GoodsDetailsActivity d = openGoods(startApp(), "蛋糕", "草莓奶油蛋糕");
        // The cart icon opens MainActivity on tab index 2, with 购物车 in the action bar.
        d.findViewById(R.id.iv_chat).performClick();
        Activity main = follow(d);
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertTrue(!withText(((AppCompatActivity) main).getSupportActionBar().getCustomView(), "购物车").isEmpty());
    }

    /**
     * The ListView inside the pull-to-refresh wrapper, shared by the three tabs.
     */
    private static ListView list(Activity d) {
        return ((PullToRefreshListView) d.findViewById(R.id.category_list_view)).getRefreshableView();
    }

    /**
     * Unwraps the HeaderViewListAdapter the ListView adds, so only the app's rows are counted.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls the list as a swipe does, until this position shows. */
    private static void scrollTo(ListView list, int position) {
        // Idling after setSelection lets the rows around that position be laid out.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls to the end, drags the list up and lets go; waits until the reply is shown. */
    private static void pullUp(Activity d) {
        PullToRefreshListView pull = d.findViewById(R.id.category_list_view);
        // Scrolls to the last row first, so the drag starts at the list's end.
        scrollTo(pull.getRefreshableView(), pull.getRefreshableView().getCount() - 1);
        // The drag starts 10 px above the bottom edge. The second column serves both as the event
        // time in ms and as the upward offset in px: 0, 100, 200, 200.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] m : moves) pull.dispatchTouchEvent(MotionEvent.obtain(0, m[1], m[0], x, y - m[1], 0));
        // The loading label must show while the request runs; the wait ends once the reply
        // replaces it.
        assertTrue(shows(d, "正在加载..."));
        idleUntil(() -> !shows(d, "正在加载..."));
    }
}
