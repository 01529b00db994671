package com.tang.app.life.orders;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.domain.GoodList;
import com.tang.app.life.testing.AppTest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The order tests' ways to the shop server and through the order list. */
abstract class OrdersBase extends AppTest {

    /** Posts a form to a route of the shop server, as the app does, and returns the reply. */
    JSONObject post(String route, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/zishenghuo/app/index.php?" + route).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The numbers of demo's orders of this list type, as the server lists them (newest first). */
    List<String> orders(String type) throws Exception {
        return post("c=Order&a=getOrderListByUid", "uid", "1", "type", type).getJSONArray("info").stream().map(o -> ((JSONObject) o).getString("order_sn")).toList();
    }

    /** Creates an order for demo on the server; pay 0 Alipay, 1 WeChat, 2 balance (paid at once). */
    JSONObject order(String pay, String ids, String nums, String total) throws Exception {
        return post("c=Cart&a=createOrder", "uid", "1", "paystatus", pay, "consignee", "张三", "tel", "13800000000",
                "address", "北京市朝阳区示例路1号", "idList", ids, "numList", nums, "totalMoney", total, "goods_attr", "").getJSONObject("info");
    }

    /** Opens this good from the home tab's 最新 grid and waits for its details. */
    Activity openGoods(Activity main, String id, String name) throws Exception {
        click(main, "首页");
        main.findViewById(R.id.home_zui_xin_image).performClick();
        Activity newest = follow(main);
        GridView grid = newest.findViewById(R.id.zuixin_list_view);
        idleUntil(() -> grid.getAdapter().getCount() > 2);
        int p = 0;
        while (!(grid.getAdapter().getItem(p) instanceof GoodList g && g.getGoods_id().equals(id))) p++;
        grid.performItemClick(null, p, 0);
        Activity details = follow(newest);
        idleUntil(() -> shows(details, name));
        return details;
    }

    /** Opens the order list by the Mine tab's row with this id. */
    Activity openOrders(Activity main, int row) throws Exception {
        click(main, "我的");
        main.findViewById(row).performClick();
        return follow(main);
    }

    static String tab(Activity orders) {
        return ((TabHost) orders.findViewById(android.R.id.tabhost)).getCurrentTabTag();
    }

    /** The first view with this text in or below the row of the order with this number, in the shown order list. */
    static View below(Activity orders, String orderSn, String text) {
        ExpandableListView list = shownList(orders.getWindow().getDecorView());
        boolean below = false;
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            below |= !withText(row, orderSn).isEmpty();
            if (below && !withText(row, text).isEmpty()) return withText(row, text).get(0);
        }
        return null;
    }

    static void clickOn(Activity orders, String orderSn, String button) {
        View v = below(orders, orderSn, button);
        assertNotNull("no " + button + " on order " + orderSn, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ExpandableListView shownList(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ExpandableListView) return (ExpandableListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ExpandableListView found = shownList(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
