/*
 * Drives the settlement screen after filling the cart database directly: address, pay method,
 * vouchers per goods group and a remark are chosen, then the payment's result is read back from
 * the shop server through post. In the worked totals, the demo user's voucher rows 0, 1 and 2 take
 * 10, 20 and 5 off, and the balance starts at 500.0.
 */
package com.tang.app.life.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** Checkout, and balance payment with its voucher and balance arithmetic. */
public class CheckoutTest extends ShopTest {

    private static String total(Activity s) {
        return ((TextView) s.findViewById(R.id.jie_suan_total_money)).getText().toString();
    }

    /** 选择消费券 of a group -> ConsumeActivity -> the voucher in that row. */
    private void voucher(Activity s, int group, int row) throws Exception {
        ExpandableListView list = s.findViewById(R.id.jie_suan_list);
        // Lays the list out so its 选择消费券 buttons exist; the group index picks which one is tapped.
        row(list, 0);
        withText(list, "选择消费券").get(group).performClick();
        Activity consume = follow(s);
        ListView vouchers = consume.findViewById(R.id.consume_list);
        idleUntil(() -> vouchers.getAdapter().getCount() == 3);
        vouchers.performItemClick(row(vouchers, row), row, row);
        settle();
    }

    @Test
    public void checkoutCreatesOrder() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        inCart("1", "草莓奶油蛋糕", "128.00", "4", CAKE, 1);
        inCart("18", "坚果礼盒", "79.00", "6", "[]", 2);
        Activity s = checkout(main);
        assertTrue(shows(s, "收货人:张三"));

        s.findViewById(R.id.choose_address_layout).performClick();
        Activity addresses = follow(s);
        ListView list = addresses.findViewById(R.id.address_list);
        // The user starts with one address; adding 李四's makes two, and picking row 1 returns it to
        // the settlement screen.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        ((EditText) addresses.findViewById(R.id.address_consignee)).setText("李四");
        ((EditText) addresses.findViewById(R.id.address_mobile)).setText("13900000000");
        ((EditText) addresses.findViewById(R.id.address_detail)).setText("上海市示例路2号");
        click(addresses, "添加收货地址");
        idleUntil(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(row(list, 1), 1, 1);
        settle();
        assertTrue(shows(s, "收货人:李四"));

        payMethod(s, "微信支付");
        voucher(s, 0, 0);
        // 128.0 + 2 × 79.0 = 286.0; voucher row 0 on the first group takes 10 off, giving 276.0.
        assertEquals("￥276.0", total(s));
        voucher(s, 1, 1);
        // Voucher row 1 on the second group takes 20 more off: 276.0 − 20 = 256.0.
        assertEquals("￥256.0", total(s));

        s.findViewById(R.id.jie_suan_yun_fei).performClick();
        Dialog remark = ShadowDialog.getLatestDialog();
        remark.findViewById(R.id.life_exit_button).performClick();
        // An empty remark is refused with a toast and the dialog stays, so the text can then be
        // filled in and confirmed.
        assertEquals("请填写备注", toast());
        ((EditText) remark.findViewById(R.id.beizhu)).setText("下午送达");
        remark.findViewById(R.id.life_exit_button).performClick();
        row(s.findViewById(R.id.jie_suan_list), 0);
        assertTrue(shows(s, "下午送达"));

        click(s, "去支付");
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server's single order must carry the chosen consignee, pay method, remark and
        // discounted 256.0, and one of the user's 3 vouchers is left.
        JSONArray orders = post("c=Order&a=getOrderListByUid", "uid=1&type=all").getJSONArray("info");
        assertEquals(1, orders.size());
        JSONObject o = orders.getJSONObject(0);
        assertEquals("李四", o.getString("consignee"));
        assertEquals("微信支付", o.getString("pay_name"));
        assertEquals("下午送达", o.getString("postscript"));
        assertEquals(256.0, o.getDoubleValue("order_amount"), 0);
        assertEquals(1, post("c=user&a=getConsumeList", "uid=1").getJSONArray("info").size());
    }

    @Test
    public void noAddress() throws Exception {
        // Registers a fresh user through the verification-code route, so lisi has no saved
        // address.
        String code = post("c=index&a=getVerify", "mobile=13900000001").getJSONObject("info").getString("verify");
        post("c=user&a=reg", "username=lisi&password=654321&mobile=13900000001&verify=" + code);
        Activity main = startApp();
        login(main, "lisi", "654321");
        inCart("18", "坚果礼盒", "79.00", "6", "[]", 1);
        Activity s = checkout(main);
        click(s, "去支付");
        assertEquals("请选择收货地址", toast());
        assertFalse(s.isFinishing());
    }

    /** Too little balance is refused; then a voucher on 256.9 (not exact in binary), an exact balance, and the sale in 销量. */
    @Test
    public void payByBalance() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        inCart("1", "草莓奶油蛋糕", "128.00", "4", CAKE, 4);
        inCart("18", "坚果礼盒", "79.00", "6", "[]", 3);
        inCart("20", "芒果干", "19.90", "6", "[]", 1);
        Activity s = checkout(main);
        payMethod(s, "余额支付");
        click(s, "去支付");
        // 4 × 128.0 + 3 × 79.0 + 19.9 = 768.9 is more than the balance, so balance payment is
        // refused.
        assertEquals("余额不足无法支付", toast());
        back();

        ListView cart = main.findViewById(R.id.shop_list_view);
        // Back on the cart every row is unchecked, so these clicks check only 坚果礼盒 and 芒果干: 237.0
        // + 19.9 = 256.9, less the 10 voucher, 246.9.
        row(cart, 1).findViewById(R.id.shop_item_check).performClick();
        row(cart, 2).findViewById(R.id.shop_item_check).performClick();
        Activity s2 = toCheckout(main);
        voucher(s2, 0, 0);
        assertEquals("￥246.9", total(s2));
        payMethod(s2, "余额支付");
        click(s2, "去支付");
        idleUntil(s2::isFinishing);
        assertEquals("支付成功", toast());
        // 500.0 − 246.9 leaves 253.1, both in the stored money string and on the server, compared
        // with BigDecimal so scale does not matter.
        assertEquals("253.1", SharePreferenceUtil.getInstance(context()).getString("money"));
        JSONObject user = post("c=user&a=login", "username=demo&password=123456").getJSONObject("info");
        assertEquals(0, user.getBigDecimal("user_money").compareTo(new BigDecimal("253.1")));
        Activity orders = follow(s2);
        // Success opens the orders screen on the 待发货 tab; only the unpaid cake stays in the cart,
        // and the nuts' sales count shows 3.
        assertEquals("待发货", ((TabHost) orders.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(1, cart().size());
        assertEquals("草莓奶油蛋糕", cart().get(0).getGood_name());
        back();
        assertTrue(shows(openGoods(main, "零食", "坚果礼盒"), "销量 3件"));
    }

    /** A balance of 19.90 (below 19.9 as a float) pays a total of 19.9. */
    @Test
    public void exactBalancePays() throws Exception {
        // A paid order of 480.1 made directly on the server takes the balance from 500.0 down to
        // 19.90.
        post("c=Cart&a=createOrder", "uid=1&paystatus=2&consignee=z&tel=1&address=a&idList=18&numList=1&totalMoney=480.1");
        Activity main = startApp();
        login(main, "demo", "123456");
        inCart("20", "芒果干", "19.90", "6", "[]", 1);
        Activity s = checkout(main);
        payMethod(s, "余额支付");
        click(s, "去支付");
        idleUntil(s::isFinishing);
        assertEquals("支付成功", toast());
    }

    /** A second voucher for the same group replaces the first one. */
    @Test
    public void voucherChosenTwice() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        inCart("1", "草莓奶油蛋糕", "128.00", "4", CAKE, 1);
        Activity s = checkout(main);
        voucher(s, 0, 0);
        assertEquals("￥118.0", total(s));
        voucher(s, 0, 2);
        // Row 2 takes 5 off: 128.0 − 5 = 123.0, not 118.0 − 5, so the second voucher replaces the
        // first.
        assertEquals("￥123.0", total(s));
    }
}
