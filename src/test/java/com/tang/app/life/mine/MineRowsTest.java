/*
 * Walks the Mine tab's rows to their screens and checks each against the shop server's state:
 * balance and recharge card, vouchers, paged favourites, about text, feedback and the contact
 * popup. A last test checks a broadcast that registers the app with WeChat. post() talks to the
 * server directly, to seed favourites and to read them back. The feedback test reads the server's
 * private db field by reflection to see what was stored. openRow logs in before clicking a row, so
 * the about and contact tests, which need no login, start the app themselves.
 */
package com.tang.app.life.mine;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.category.GoodsDetailsActivity;
import com.tang.app.life.testing.AppTest;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import shopserver.ShopServer;

/** The Mine tab's rows: balance, vouchers, favourites, about, feedback, contact; and the WeChat registration receiver. */
public class MineRowsTest extends AppTest {

    /**
     * Sends the form exactly as given, UTF-8 encoded, so callers pass an already encoded query
     * string; the reply is parsed as a JSON object.
     */
    private JSONObject post(String query, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/zishenghuo/app/index.php?" + query).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(UTF_8));
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    /**
     * Logs in as demo, clicks the row that has this text and returns the activity it starts.
     */
    private Activity openRow(String row) throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        click(main, row);
        return follow(main);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void balanceAndRechargeCard() throws Exception {
        // Empty card number and empty password are rejected before any request is sent. Password
        // 222222 is refused by the server, while 111111 succeeds and raises the balance from
        // 500.00 to 600.0.
        Activity balance = openRow("余额");
        assertTrue(shows(balance, "￥500.00"));
        click(balance, "充值");
        Activity recharge = follow(balance);
        click(recharge, "充值");
        assertEquals("请输入卡号", toast());
        type(recharge, R.id.dai_jin_juan_card_id, "100001");
        click(recharge, "充值");
        assertEquals("请输入密码", toast());
        type(recharge, R.id.dai_jin_juan_card_password, "222222");
        click(recharge, "充值");
        idleUntil(() -> "卡号或密码错误".equals(toast()));
        type(recharge, R.id.dai_jin_juan_card_password, "111111");
        click(recharge, "充值");
        idleUntil(recharge::isFinishing);
        settle();
        assertTrue(shows(balance, "￥600.0"));
    }

    @Test
    public void consumeListsTheUsersVouchers() throws Exception {
        // The vouchers load asynchronously; once one has shown, the others are checked directly.
        Activity consume = openRow("消费记录");
        idleUntil(() -> shows(consume, "满100元可以使用"));
        assertTrue(shows(consume, "满150元可以使用") && shows(consume, "满50元可以使用"));
        assertTrue(shows(consume, "鲜花可使用") && shows(consume, "密码:V1003"));
    }

    /** Favourites: a cancel after a load more reloads from page 1; a pull-up offline ends. */
    @Test
    public void favouritesLoadMoreOpenAndCancel() throws Exception {
        // Seeds goods 1 to 22 as favourites; the first page leaves the list at 21 rows, and a load
        // more brings it to 23.
        for (int id = 1; id <= 22; id++) post("c=goods&a=addCollectGood", "uid=1&goods_id=" + id);
        Activity collect = openRow("我的收藏");
        ListView list = collect.findViewById(android.R.id.list);
        idleUntil(() -> shows(collect, "毛巾套装") && list.getCount() == 21);
        // Tapping position 1 opens good 22's details, with 22 passed as the goods_id extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent details = shadowOf(collect).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("22", details.getStringExtra("goods_id"));

        // Scrolls near the end so that the drag reaches the list's load-more.
        list.setSelection(20);
        shadowOf(collect.getMainLooper()).idle();
        pullUp(collect.findViewById(R.id.collect_list));
        idleUntil(() -> list.getCount() == 23);
        list.setSelection(22);
        idleUntil(() -> shows(collect, "草莓奶油蛋糕"));
        // With no active network, a pull-up ends at once with a no-network toast and no loading
        // label; the saved network is then restored.
        ConnectivityManager cm = collect.getSystemService(ConnectivityManager.class);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pullUp(collect.findViewById(R.id.collect_list));
        assertEquals("暂时没有可用的网络", toast());
        assertFalse(shows(collect, "正在加载..."));
        shadowOf(cm).setActiveNetworkInfo(on);

        // Only rows on screen are searched; the cancel button, collect_list_praise, is tapped in
        // the 巧克力慕斯蛋糕 row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (!withText(row, "巧克力慕斯蛋糕").isEmpty()) row.findViewById(R.id.collect_list_praise).performClick();
        }
        idleUntil(() -> !shows(collect, "巧克力慕斯蛋糕"));
        // After the cancel the list reloads from page one, so the first good and the count of 21
        // come back, matching the 21 favourites left on the server.
        list.setSelection(0);
        idleUntil(() -> shows(collect, "毛巾套装"));
        assertEquals(21, list.getCount());
        JSONArray left = post("c=goods&a=GetcollectGoodsList", "uid=1").getJSONArray("info");
        assertEquals(21, left.size());
        assertFalse(left.toString().contains("巧克力慕斯蛋糕"));
    }

    /** Drags the list up by 300 px from near its bottom, as a finger does. */
    private static void pullUp(View v) {
        // All four events share down time t and are 20 ms apart. Each moves 100 px further up from
        // 10 px above the bottom: y, y-100, y-200, y-300.
        long t = SystemClock.uptimeMillis();
        int y = v.getHeight() - 10;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], v.getWidth() / 2f, y - i * 100, 0));
        }
    }

    @Test
    public void aboutShowsTheAboutText() throws Exception {
        // With no login, the about screen shows the about_text string resource unchanged.
        Activity main = startApp();
        click(main, "我的");
        click(main, "关于我们");
        Activity about = follow(main);
        assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.about_text)).getText().toString());
    }

    @Test
    public void feedbackIsStoredOnTheServer() throws Exception {
        Activity feedback = openRow("意见反馈");
        // Saving empty feedback is refused on the device with a prompt; once text is typed, saving
        // closes the screen.
        shadowOf(feedback).clickMenuItem(R.id.feed_save);
        assertEquals("请输入反馈信息", toast());
        type(feedback, R.id.feed_edit, "送货很快");
        shadowOf(feedback).clickMenuItem(R.id.feed_save);
        idleUntil(feedback::isFinishing);
        assertEquals("提交反馈信息成功", toast());
        // Reads ShopServer's private db field by reflection to check the stored text, and that it
        // carries uid 1, the uid the post helper uses for demo.
        java.lang.reflect.Field db = ShopServer.class.getDeclaredField("db");
        db.setAccessible(true);
        JSONObject stored = ((JSONObject) db.get(server)).getJSONArray("feedback").getJSONObject(0);
        assertEquals("送货很快", stored.getString("content"));
        assertEquals("1", stored.getString("uid"));
    }

    @Test
    public void contactPopupDialsAndCloses() throws Exception {
        Activity main = startApp();
        click(main, "我的");
        click(main, "联系客服");
        // The contact row shows a popup; its phone button starts an ACTION_DIAL intent with a tel:
        // URI, and cancel dismisses the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.contact_by_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        popup.getContentView().findViewById(R.id.contact_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void weixinRefreshBroadcastRegistersTheApp() {
        // Clears the recorded id so that only this broadcast can set it.
        WXAPIFactory.registeredAppId = null;
        context().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcast receivers run on the main looper, so it is idled before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("YOUR_WEIXIN_APP_ID", WXAPIFactory.registeredAppId);
    }
}
