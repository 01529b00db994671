/*
 * Drives the cart tab for a logged-in user: goods are added through search and the details popup,
 * then each row's +, − and check box, the 全选 box, deletion and 结算 are checked against the 合计
 * total. The second test shows that leaving for checkout and coming back unchecks every row and
 * resets the total.
 */
package com.tang.app.life.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tang.app.life.R;
import com.tang.app.life.settlement.SettlementActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cart tab and the money rules it rests on. */
public class CartTest extends ShopTest {

    /** Search -> details -> 加入购物车, the quantity raised {@code more} times in the options popup. */
    private void addToCart(Activity search, String name, int more) throws Exception {
        // Opens the goods from the results and presses + in the options popup more times before
        // confirming, so more = 1 stores a count of 2; back returns to search.
        click(search, name);
        Activity details = follow(search);
        idleUntil(() -> shows(details, name));
        details.findViewById(R.id.iv_add_shoppcar).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < more; i++) popup.findViewById(R.id.shop_item_count_add).performClick();
        popup.findViewById(R.id.btn_sure).performClick();
        assertEquals("商品已添加到购物车", toast());
        back();
    }

    @Test
    public void cartTab() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        click(main, "分类");
        main.findViewById(R.id.category_search).performClick();
        Activity search = follow(main);
        ((EditText) search.findViewById(R.id.category_search)).setText("零食");
        search.findViewById(R.id.category_search_iv).performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Waits until the results have a first child and 牛肉干 shows, so the names tapped below
        // exist.
        idleUntil(() -> row(found, 0) != null && shows(search, "牛肉干"));
        addToCart(search, "坚果礼盒", 1);
        addToCart(search, "牛肉干", 0);
        back();

        click(main, "购物车");
        ListView list = main.findViewById(R.id.shop_list_view);
        TextView total = main.findViewById(R.id.shop_he_ji);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("坚果礼盒", ((TextView) row(list, 0).findViewById(R.id.shop_item_title)).getText().toString());
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.shop_item_count)).getText().toString());

        row(list, 1).findViewById(R.id.shop_item_count_min).performClick();
        // 牛肉干 is at count 1, and − refuses to go lower with a toast.
        assertEquals("亲，宝贝不能再少啦", toast());
        row(list, 0).findViewById(R.id.shop_item_add).performClick();
        // 237.0 is 3 × 79.0 for 坚果礼盒 after its +; the − below brings it back to 2 × 79.0 = 158.0.
        assertEquals("合计:￥237.0", total.getText().toString());
        row(list, 0).findViewById(R.id.shop_item_count_min).performClick();
        assertEquals("合计:￥158.0", total.getText().toString());
        row(list, 1).findViewById(R.id.shop_item_check).performClick();
        // Checking 牛肉干 adds 39.9: 158.0 + 39.9 = 197.9, and with both rows checked 全选 turns on by
        // itself.
        assertEquals("合计:￥197.9", total.getText().toString());
        CheckBox all = main.findViewById(R.id.shop_quan_xuan);
        assertTrue(all.isChecked());
        // Unchecking 全选 unchecks every row, so the total is 0.0 and 结算 is refused.
        all.performClick();
        assertEquals("合计:￥0.0", total.getText().toString());
        click(main, "结算");
        assertEquals("请选择要结算的商品", toast());

        all.performClick();
        // 全选 checks both rows again; deleting 牛肉干 leaves 158.0 and one stored cart row.
        row(list, 1).findViewById(R.id.shop_item_delete_button).performClick();
        assertEquals("合计:￥158.0", total.getText().toString());
        assertEquals(1, cart().size());
        click(main, "结算");
        Activity checkout = follow(main);
        assertTrue(checkout instanceof SettlementActivity);
        // The checked total reaches the settlement screen as the CONSUME_DATA extra.
        assertEquals(158.0, checkout.getIntent().getDoubleExtra(SettlementActivity.CONSUME_DATA, 0), 0);
        // Back on a cart the payment emptied, the settlement bar is gone.
        idleUntil(() -> shows(checkout, "收货人:张三"));
        payMethod(checkout, "余额支付");
        click(checkout, "去支付");
        // Balance payment finishes the settlement screen and opens another, which is followed and
        // left; the paid goods are gone, so the main screen no longer shows 结算.
        idleUntil(checkout::isFinishing);
        follow(checkout);
        back();
        assertFalse(shows(main, "结算"));
    }

    /** Back on the cart tab the rows are unchecked, so the total must be 0 again. */
    @Test
    public void totalClearedOnReturn() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        // Stores one 坚果礼盒 at 79.00 straight into the cart database, without the screens.
        inCart("18", "坚果礼盒", "79.00", "6", "[]", 1);
        click(main, "购物车");
        ListView list = main.findViewById(R.id.shop_list_view);
        row(list, 0).findViewById(R.id.shop_item_check).performClick();
        TextView total = main.findViewById(R.id.shop_he_ji);
        assertEquals("合计:￥79.0", total.getText().toString());
        toCheckout(main);
        back();
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.shop_item_check)).isChecked());
        assertEquals("合计:￥0.0", total.getText().toString());
        // Deleting the last row hides the settlement bar.
        row(list, 0).findViewById(R.id.shop_item_delete_button).performClick();
        assertFalse(shows(main, "结算"));
    }
}
