/*
 * Drives the order screens against the fresh shop server that AppTest starts for each test. Each
 * test logs in, creates orders with OrdersBase's order helper, moves them on with the ship and
 * receive posts, then opens the list from a Mine row and waits with idleUntil until the server's
 * reply has rendered. follow and back run AppTest's own activity stack, so a finished screen is
 * destroyed and the one below resumed before anything on it is checked. Outcomes are checked by
 * exact shown text and by the order numbers that orders returns for a server status.
 */
package com.tang.app.life.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tang.app.life.R;
import com.tang.app.life.login.LoginActivity;
import com.tang.app.life.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The order list and what a user does with an order. */
public class OrdersTest extends OrdersBase {

    private Activity loggedIn() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        return main;
    }

    /**
     * Sends the order's id to the shipOrder action; in the tests below a shipped order lists under
     * 待收货.
     */
    private JSONObject ship(JSONObject o) throws Exception {
        return post("c=order&a=shipOrder", "order_id", o.getString("order_id"));
    }

    /**
     * Posts status 2 for the order; after ship and then receive, an order lists under 待评价.
     */
    private JSONObject receive(JSONObject o) throws Exception {
        return post("c=Order&a=upateOrderShopstatus&status=2", "order_id", o.getString("order_id"));
    }

    @Test
    public void mineRowsOpenTheirTabs() throws Exception {
        Activity main = startApp();
        click(main, "我的");
        // Before any login, the 待付款 row starts LoginActivity rather than the order list.
        main.findViewById(R.id.mine_dai_fu_kuan).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        login(main, "demo", "123456");
        // One order for each Mine row: 待付款, 待发货, then 待收货 after ship, and 待评价 after ship and
        // receive.
        JSONObject unpaid = order("0", "18", "1", "79.00"), toSend = order("2", "18", "1", "79.00");
        JSONObject shipped = order("2", "1", "1", "128.00"), received = order("2", "2", "1", "158.00");
        ship(shipped);
        ship(received);
        receive(received);
        String[] sns = {unpaid.getString("order_sn"), toSend.getString("order_sn"), shipped.getString("order_sn"), received.getString("order_sn")};
        int[] rows = {R.id.mine_dai_fu_kuan, R.id.mine_dai_fa_huo, R.id.mine_dai_shou_huo, R.id.mine_dai_ping_jia};
        String[] tabs = {"待付款", "待发货", "待收货", "待评价"};
        for (int i = 0; i < 4; i++) {
            Activity list = openOrders(main, rows[i]);
            assertEquals(tabs[i], tab(list));
            String sn = sns[i];
            // The list fills only after the server answers, so wait for this row's own order
            // first; checking absences any earlier would pass on a still empty list.
            idleUntil(() -> shows(list, sn));
            // i == j holds only for this row's order, so each tab must show its own order and none
            // of the other three.
            for (int j = 0; j < 4; j++) assertEquals(i == j, shows(list, sns[j]));
            back();
        }
        // All orders, newest first, each labelled with its state.
        Activity all = openOrders(main, R.id.mine_order_show_layout);
        assertEquals("全部订单", tab(all));
        idleUntil(() -> shows(all, sns[3]) && shows(all, sns[2]));
        // The labels follow from the steps above: sns[3] went through ship and receive, sns[2]
        // through ship only.
        assertNotNull(below(all, sns[3], "待评价"));
        assertNotNull(below(all, sns[2], "待收货"));
    }

    @Test
    public void payAgainTakesTheOrdersWay() throws Exception {
        Activity main = loggedIn();
        // The two unpaid orders are set up differently, so their 去付款 taps take different pay ways.
        String ali = order("0", "18", "1", "79.00").getString("order_sn"), wx = order("1", "1", "1", "128.00").getString("order_sn");
        Activity list = openOrders(main, R.id.mine_dai_fu_kuan);
        idleUntil(() -> shows(list, ali) && shows(list, wx));
        clickOn(list, ali, "去付款");
        assertNull(shadowOf(list).peekNextStartedActivityForResult()); // Alipay opens no screen
        clickOn(list, wx, "去付款");
        Activity entry = follow(list);
        assertEquals(WXPayEntryActivity.class, entry.getClass());
        // WXPayEntryActivity finishes itself; waiting for that lets the order list it started be
        // followed next.
        idleUntil(entry::isFinishing);
        Activity again = follow(entry);
        assertEquals("待付款", tab(again));
        assertEquals("待付款", tab(list));
        idleUntil(() -> shows(again, ali) && shows(again, wx));
        // Both orders stay unpaid on the server, with wx, the later-created one, first.
        assertEquals(List.of(wx, ali), orders("ToBePay"));
    }

    @Test
    public void cancelledOrderLeavesToBePaid() throws Exception {
        Activity main = loggedIn();
        String kept = order("1", "1", "1", "128.00").getString("order_sn"), gone = order("0", "18", "2", "158.00").getString("order_sn");
        Activity list = openOrders(main, R.id.mine_dai_fu_kuan);
        idleUntil(() -> shows(list, kept) && shows(list, gone));
        clickOn(list, gone, "取消订单");
        idleUntil(() -> !shows(list, gone));
        assertEquals("订单已取消", toast());
        assertTrue(shows(list, kept));
        // The server now lists only the kept order as unpaid, so the cancel reached the server and
        // not just the screen.
        assertEquals(List.of(kept), orders("ToBePay"));
    }

    @Test
    public void receivedOrderMovesToComment() throws Exception {
        Activity main = loggedIn();
        JSONObject got = order("2", "18", "1", "79.00"), other = order("2", "1", "1", "128.00");
        ship(got);
        ship(other);
        String g = got.getString("order_sn"), t = other.getString("order_sn");
        Activity list = openOrders(main, R.id.mine_dai_shou_huo);
        idleUntil(() -> shows(list, g) && shows(list, t));
        // Confirming receipt switches this same list to its 待评价 tab, which shows g but not t.
        clickOn(list, g, "确认收货");
        idleUntil(() -> "待评价".equals(tab(list)) && shows(list, g));
        assertFalse(shows(list, t));
        click(list, "待收货");
        idleUntil(() -> !shows(list, g)); // the received order leaves 待收货
        assertTrue(shows(list, t));
        assertEquals(List.of(t), orders("tobeFlow"));
    }

    @Test
    public void commentShowsOnTheGoods() throws Exception {
        Activity main = loggedIn();
        JSONObject o = order("2", "18", "1", "79.00");
        // A second, unpaid order gives the 待付款 tab a row to open later in this test.
        String unpaid = order("0", "1", "1", "128.00").getString("order_sn");
        ship(o);
        receive(o);
        Activity list = openOrders(main, R.id.mine_dai_ping_jia);
        idleUntil(() -> shows(list, o.getString("order_sn")));
        clickOn(list, o.getString("order_sn"), "评价");
        Activity comment = follow(list);
        shadowOf(comment).clickMenuItem(R.id.comment_commit);
        assertEquals("请输入评价内容", toast());
        ((EditText) comment.findViewById(R.id.edit_comment)).setText("坚果很新鲜");
        // Clearing the recorded toasts makes the count below cover the second commit alone.
        ShadowToast.reset();
        shadowOf(comment).clickMenuItem(R.id.comment_commit);
        idleUntil(comment::isFinishing);
        assertEquals(1, ShadowToast.shownToastCount()); // the success toasts once
        assertEquals("评价成功", toast());
        // settle destroys the finished comment screen and resumes the list, which is back on 全部订单.
        settle();
        assertEquals("全部订单", tab(list));
        click(list, "待付款");
        idleUntil(() -> shows(list, unpaid));
        clickOn(list, unpaid, "订单详情");
        follow(list);
        back();
        assertEquals("待付款", tab(list)); // back from a detail stays on the tab
        back();
        Activity details = openGoods(main, "18", "坚果礼盒");
        details.findViewById(R.id.details_title_2).performClick();
        ListView rows = ((PullToRefreshListView) details.findViewById(R.id.category_list_view)).getRefreshableView();
        // Each pass scrolls to the last row again, since rows arrive from the server and the count
        // can grow between passes.
        idleUntil(() -> {
            rows.setSelection(rows.getCount() - 1); // scrolls down to the comments
            return shows(details, "坚果很新鲜");
        });
    }

    @Test
    public void detailShowsTheOrder() throws Exception {
        Activity main = loggedIn();
        // sn holds goods 18 twice and goods 1 once: 2 × 79.00 + 128.00 = 286.00, the total checked
        // below.
        String paid = order("2", "1", "1", "128.00").getString("order_sn"), sn = order("1", "18,1", "2,1", "286.00").getString("order_sn");
        Activity list = openOrders(main, R.id.mine_order_show_layout);
        idleUntil(() -> shows(list, sn));
        clickOn(list, sn, "订单详情");
        Activity detail = follow(list);
        // withText matches whole texts, so each string is a view's full text; the string also
        // serves as the failure message.
        for (String s : new String[] {"收货人:张三", "收货地址:北京市朝阳区示例路1号", "联系电话:13800000000", "微信支付", "未确认",
                "坚果礼盒", "数量:2", "草莓奶油蛋糕", "数量:1", "总计￥:286.00"}) {
            assertTrue(s, shows(detail, s));
        }
        back();
        ((ExpandableListView) list.findViewById(R.id.order_list_view)).setSelectedGroup(1); // scrolls down to the older, paid order
        idleUntil(() -> below(list, paid, "订单详情") != null);
        clickOn(list, paid, "订单详情");
        assertTrue(shows(follow(list), "待发货")); // a paid order is not 已取消
    }
}
