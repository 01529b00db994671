/*
 * Runs one logged-in session through settings in this order: the password is changed to abcdef, a
 * second delivery address is added, an update check runs, and the user logs out. Logging back in
 * with the new password then shows the change reached the server. Every step starts from the same
 * settings activity, so each sub-screen is finished or backed out of before the next row is
 * clicked.
 */
package com.tang.app.life.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.tang.app.life.R;
import com.tang.app.life.main.MainActivity;
import com.tang.app.life.testing.AppTest;
import com.tang.app.life.util.UserUtil;

import org.junit.Test;

/** The settings screen's password, addresses, update check and log out. */
public class SettingsTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void passwordAddressesUpdateAndLogout() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        click(main, "设置");
        Activity settings = follow(main);

        click(settings, "修改密码");
        Activity password = follow(settings);
        type(password, R.id.modify_old_password, "123456");
        type(password, R.id.modify_new_password, "abcdef");
        type(password, R.id.modify_new_password_repeat, "abcdef");
        click(password, "保存");
        idleUntil(password::isFinishing);
        assertEquals("密码修改成功", toast());
        settle();

        click(settings, "收货地址管理");
        Activity addresses = follow(settings);
        idleUntil(() -> shows(addresses, "收货人:张三"));
        type(addresses, R.id.address_consignee, "李四");
        type(addresses, R.id.address_mobile, "13900000000");
        type(addresses, R.id.address_detail, "上海市示例路2号");
        click(addresses, "添加收货地址");
        // The new address is added to the list; 张三's address stays.
        idleUntil(() -> shows(addresses, "收货人:李四"));
        assertTrue(shows(addresses, "收货人:张三") && shows(addresses, "收货地址:上海市示例路2号"));
        back();

        click(settings, "检查更新");
        idleUntil(() -> "暂无更新".equals(toast()));

        // Log out opens MainActivity, finishes settings, clears the login state and shows the
        // login button again on the Mine tab.
        click(settings, "退出登录");
        Activity home = follow(settings);
        assertTrue(home instanceof MainActivity && settings.isFinishing());
        assertFalse(UserUtil.isUserLogin(home));
        click(home, "我的");
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_button).getVisibility());
        // Only the new password is used here, so a successful login shows the change was saved.
        login(home, "demo", "abcdef");
        idleUntil(() -> shows(home, "demo"));
    }
}
