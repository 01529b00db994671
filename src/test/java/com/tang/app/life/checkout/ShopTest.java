package com.tang.app.life.checkout;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.store.DBManager;
import com.tang.app.life.store.Shops;
import com.tang.app.life.goods.GoodsScreens;

import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Ways through the cart and the checkout shared by this group's tests. */
abstract class ShopTest extends GoodsScreens {
    static final String CAKE = "[{\"attr_value\":\"6寸\",\"attr_price\":\"0\"}]";

    /** Lays a list out and returns its i-th child. */
    static View row(AbsListView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.getChildAt(i);
    }

    /** Stores a row in the logged-in user's cart database, as the options popup does. */
    static void inCart(String id, String name, String price, String cat, String attrs, int count) {
        Shops s = new Shops();
        s.setGood_id(id); s.setGood_name(name); s.setPrice(price); s.setMarket_price(price);
        s.setCat_id(cat); s.setAttrs(attrs); s.setCount(count);
        new DBManager(context()).save(s);
    }

    static List<Shops> cart() { return new DBManager(context()).findAllGoods(); }

    /** Cart tab -> 全选 -> 结算 -> the checkout screen, once its address request is answered. */
    Activity checkout(Activity main) throws Exception {
        click(main, "购物车");
        main.findViewById(R.id.shop_quan_xuan).performClick();
        return toCheckout(main);
    }

    Activity toCheckout(Activity main) throws Exception {
        click(main, "结算");
        Activity s = follow(main);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return s;
    }

    /** Calls a shop server route; it must answer status 1. */
    JSONObject post(String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/app/index.php?" + query).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        JSONObject reply = JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(reply.toString(), "1".equals(reply.getString("status")));
        return reply;
    }
}
