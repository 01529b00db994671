/*
 * Drives the goods details screen's add-to-cart and buy-now popups along the user's path, using
 * the GoodsScreens helpers, then checks three things: what the cart database holds through
 * DBManager, what the cart tab shows and what the settlement screen shows. Some tests reshape a
 * good's option groups on the test's shop server with setOptions before opening it, so the popup's
 * price and its validation follow those options. The helpers at the end build cart rows directly
 * and flatten a stored row into "id price count options" text, which the row assertions compare
 * against.
 */
package com.tang.app.life.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.settlement.SettlementActivity;
import com.tang.app.life.store.DBManager;
import com.tang.app.life.store.Shops;

import org.junit.Test;

import java.util.List;

/** Add to cart, buy now, and the cart database's rules. */
public class CartStoreTest extends GoodsScreens {

    /**
     * Three goods in one run: a good with an empty option group refuses the confirm, a good with
     * two groups prices from its default choices, and the cake added as 8寸 with count 2 is stored
     * as a single row.
     */
    @Test
    public void addToCartStoresChosenOptionAndCountAndShowsInCart() throws Exception {
        // A good whose option group has no options: nothing can be chosen there.
        server.setOptions("18", "[{\"name\":\"口味\",\"info\":[]}]");
        Activity main = startApp();
        login(main, "demo", "123456");
        GoodsDetailsActivity d = openGoods(main, "零食", "坚果礼盒");
        d.findViewById(R.id.iv_add_shoppcar).performClick();
        // Confirming while a group has nothing chosen only shows a prompt and stores no row.
        withText(popup(), "确定").get(0).performClick();
        assertEquals("想选择你要购买商品信息", toast());
        // Backs out to main so that the next openGoods starts from the tab bar.
        back();
        back();

        // The price counts every chosen option, from the default choice on.
        server.setOptions("19", "[{\"name\":\"口味\",\"info\":[{\"attr_value\":\"辣\",\"attr_price\":\"5\"}]},{\"name\":\"规格\","
                + "\"info\":[{\"attr_value\":\"小\",\"attr_price\":\"0\"},{\"attr_value\":\"大\",\"attr_price\":\"10\"}]}]");
        d = openGoods(main, "零食", "牛肉干");
        d.findViewById(R.id.iv_add_shoppcar).performClick();
        // 44.9 already includes the first option of each group; picking 大 (price 10) instead of 小
        // (price 0) adds 10, giving 54.9.
        assertTrue(!withText(popup(), "价格: 44.9").isEmpty());
        withText(popup(), "大").get(0).performClick();
        assertTrue(!withText(popup(), "价格: 54.9").isEmpty());
        back();
        back();

        d = openGoods(main, "蛋糕", "草莓奶油蛋糕");
        d.findViewById(R.id.iv_add_shoppcar).performClick();
        View p = popup();
        // 128.0 is the price with the default size; the stored row then shows the 8寸 price and the
        // count raised to 2.
        assertTrue(!withText(p, "价格: 128.0").isEmpty());
        withText(p, "8寸").get(0).performClick();
        p.findViewById(R.id.shop_item_count_add).performClick();
        assertEquals("2", ((TextView) p.findViewById(R.id.shop_item_count)).getText().toString());
        withText(p, "确定").get(0).performClick();
        assertEquals("商品已添加到购物车", toast());
        // Reads the rows straight from the database the app writes to, not from the cart screen.
        List<Shops> cart = new DBManager(context()).findAllGoods();
        assertEquals(1, cart.size());
        assertEquals("1 168.0 2 8寸", row(cart.get(0)));
        back();
        back();
        click(main, "购物车");
        // The cart tab shows the option text with a leading space, hence " 8寸".
        assertTrue(shows(main, "草莓奶油蛋糕") && shows(main, " 8寸") && shows(main, "2"));
    }

    /** A buy-now paid by balance, after a cart checkout left unpaid, keeps the cart. */
    @Test
    public void buyNowOpensSettlementWithThatGood() throws Exception {
        // The cake is first put in the cart and taken to settlement, which is then left by back
        // without paying.
        Activity main = startApp();
        login(main, "demo", "123456");
        GoodsDetailsActivity d = openGoods(main, "蛋糕", "草莓奶油蛋糕");
        d.findViewById(R.id.iv_add_shoppcar).performClick();
        withText(popup(), "确定").get(0).performClick();
        back();
        back();
        click(main, "购物车");
        // Selects every cart row so that 结算 has goods to settle.
        main.findViewById(R.id.shop_quan_xuan).performClick();
        click(main, "结算");
        follow(main);
        back();
        d = openGoods(main, "零食", "坚果礼盒");
        d.findViewById(R.id.iv_buy).performClick();
        View p = popup();
        // 79.00 per item; one tap on add makes the count 2, so the settlement shows 2 × 79.00 =
        // 158.0.
        assertTrue(!withText(p, "价格: 79.00").isEmpty());
        p.findViewById(R.id.shop_item_count_add).performClick();
        withText(p, "确定").get(0).performClick();
        Activity s = follow(d);
        assertEquals(SettlementActivity.class, s.getClass());
        assertTrue(shows(s, "坚果礼盒") && shows(s, "数量:2") && shows(s, "总计￥:158.0"));
        payMethod(s, "余额支付");
        // Waits until the address has loaded before tapping pay.
        idleUntil(() -> shows(s, "收货人:张三"));
        click(s, "去支付");
        idleUntil(s::isFinishing);
        assertEquals("支付成功", toast());
        // The cake from the unpaid cart checkout is still there, and the good bought now was never
        // added to the cart.
        List<Shops> cart = new DBManager(context()).findAllGoods();
        assertEquals(1, cart.size());
        assertEquals("草莓奶油蛋糕", cart.get(0).getGood_name());
    }

    /**
     * Rows with the same good id and the same attrs JSON merge by adding their counts (1 + 2 = 3).
     * A different size, or empty attrs, gets its own row. delete removes only the row that matches
     * both the id and the attrs.
     */
    @Test
    public void cartDatabaseMergesSameGoodAndAttrsKeepsOthersApartAndDeletes() {
        DBManager db = new DBManager(context());
        db.save(shop("1", "6寸", 1));
        db.save(shop("1", "6寸", 2));
        db.save(shop("1", "8寸", 1));
        db.save(shop("18", "", 1));
        List<Shops> cart = db.findAllGoods();
        // The first two rows come back in the order they were saved: the merged 6寸 row, then the
        // 8寸 row.
        assertEquals(3, cart.size());
        assertEquals("1 128.0 3 6寸", row(cart.get(0)));
        assertEquals("1 128.0 1 8寸", row(cart.get(1)));
        db.delete("1", "[{\"attr_value\":\"6寸\"}]");
        cart = db.findAllGoods();
        assertEquals(2, cart.size());
        assertEquals("1 128.0 1 8寸", row(cart.get(0)));
    }

    /** Adding the second variant again must count on that variant's row. */
    @Test
    public void addingSecondVariantAgainUpdatesItsOwnRow() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        GoodsDetailsActivity d = openGoods(main, "蛋糕", "草莓奶油蛋糕");
        // Adds 6寸 once and 8寸 twice; the second 8寸 must raise the 8寸 row's count, not the 6寸
        // row's.
        for (String size : new String[]{"6寸", "8寸", "8寸"}) {
            d.findViewById(R.id.iv_add_shoppcar).performClick();
            withText(popup(), size).get(0).performClick();
            withText(popup(), "确定").get(0).performClick();
        }
        List<Shops> cart = new DBManager(context()).findAllGoods();
        assertEquals(2, cart.size());
        assertEquals("1 128.0 1 6寸", row(cart.get(0)));
        // Price 168.0 with count 2, after two adds of one each, shows the stored price is per item
        // with the option included.
        assertEquals("1 168.0 2 8寸", row(cart.get(1)));
    }

    /**
     * Builds a row at a fixed price of 128.0; an empty size becomes the empty array "[]", as used
     * for good 18.
     */
    private static Shops shop(String id, String size, int count) {
        Shops s = new Shops();
        s.setGood_id(id);
        s.setPrice("128.0");
        s.setCount(count);
        s.setAttrs(size.isEmpty() ? "[]" : "[{\"attr_value\":\"" + size + "\"}]");
        return s;
    }

    /** Good id, price, count and chosen option values of a cart row. */
    private static String row(Shops s) {
        // Appends each option's attr_value in order; with no options the trailing space is trimmed
        // away, e.g. "1 128.0 3 6寸".
        StringBuilder b = new StringBuilder(s.getGood_id() + " " + s.getPrice() + " " + s.getCount() + " ");
        for (Object a : JSON.parseArray(s.getAttrs())) b.append(((JSONObject) a).getString("attr_value"));
        return b.toString().trim();
    }
}
