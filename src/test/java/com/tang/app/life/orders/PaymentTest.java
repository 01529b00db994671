/*
 * Checks the settlement screen's two pay methods and the paid path from the order list. buyNow
 * reaches settlement for goods 18 through the details' buy popup; paying goes to an Alipay call or
 * to WXPayEntryActivity, and either way the app lands on the order list at 待付款, which listsUnpaid
 * checks on screen and on the server. The last test installs PaidPayTask, so the list moves to 待发货
 * instead.
 */
package com.tang.app.life.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.tang.app.life.R;
import com.tang.app.life.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** Checkout paid by Alipay or WeChat, whose stand-ins answer unpaid. */
public class PaymentTest extends OrdersBase {

    /** For the paid case alone: Alipay answers the payment as paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo) {
            // Answers status 9000 in the key={value} reply form, with the order info echoed back
            // as the result.
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    /** Logs in, buys 坚果礼盒 now from its details and waits for the settlement's address. */
    private Activity buyNow() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        Activity details = openGoods(main, "18", "坚果礼盒");
        details.findViewById(R.id.iv_buy).performClick();
        // The buy button opens a popup window rather than a screen, so its confirm button is
        // reached through the latest popup recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure).performClick();
        Activity settlement = follow(details);
        idleUntil(() -> shows(settlement, "收货人:张三"));
        return settlement;
    }

    /** The order list that opened on 待付款 shows the one order, which stays unpaid on the server. */
    private void listsUnpaid(Activity list) throws Exception {
        assertEquals("待付款", tab(list));
        List<String> unpaid = orders("ToBePay");
        // Each test has a fresh server, so the single unpaid order is the one buyNow just placed.
        assertEquals(1, unpaid.size());
        idleUntil(() -> shows(list, unpaid.get(0)));
        assertTrue(shows(list, "合计:￥79.00"));
        // Nothing reached toBeSend, so no payment was recorded on the server.
        assertEquals(List.of(), orders("toBeSend"));
    }

    @Test
    public void alipayLeavesTheOrderUnpaid() throws Exception {
        Activity settlement = buyNow();
        settlement.findViewById(R.id.jie_suan_pay_button).performClick();
        idleUntil(settlement::isFinishing);
        listsUnpaid(follow(settlement));
    }

    @Test
    public void wechatReportsTheOrderUnpaid() throws Exception {
        Activity settlement = buyNow();
        payMethod(settlement, "微信支付");
        assertTrue(shows(settlement, "微信支付"));
        settlement.findViewById(R.id.jie_suan_pay_button).performClick();
        // The pay screen is started only after the pay request returns, so wait for that start
        // before following it.
        idleUntil(() -> shadowOf(settlement).peekNextStartedActivityForResult() != null);
        Activity entry = follow(settlement);
        assertEquals(WXPayEntryActivity.class, entry.getClass());
        idleUntil(entry::isFinishing);
        listsUnpaid(follow(entry));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAlipayAnswerOpensToBeSent() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        String sn = order("0", "18", "1", "79.00").getString("order_sn");
        Activity list = openOrders(main, R.id.mine_dai_fu_kuan);
        idleUntil(() -> shows(list, sn));
        clickOn(list, sn, "去付款");
        idleUntil(() -> "待发货".equals(tab(list)));
    }
}
