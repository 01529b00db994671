/*
 * Drives the account screens end to end against the server inherited from AppTest. Each test opens
 * the Mine tab, follows the started activities into login, register or password reset, types into
 * fields and clicks, then checks toasts, saved preferences and what the Mine tab shows. Where a
 * server reply must arrive first, the test waits with idleUntil on a condition. Helpers also post
 * straight to the server's index.php endpoint and read its sent SMS codes by reflection, so a test
 * can compare the app's screens with the server's data.
 */
package com.tang.app.life.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.register.RegisterThreeActivity;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Mine tab, log in, register and forgotten password, and the server's account rules. */
public class AccountTest extends AppTest {

    @Test
    public void mineTabShowsLoginButtonOrUser() throws Exception {
        Activity main = startApp();
        click(main, "我的");
        assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
        assertTrue(shows(main, "您当前未登录,请先"));

        login(main, "demo", "123456");
        assertEquals(View.GONE, main.findViewById(R.id.login_button).getVisibility());
        assertTrue(shows(main, "demo"));
        // Takes the centre pixel of the image at the demo account's header URL, fetched directly
        // from the server, to compare with the avatar.
        int header = centre(BitmapFactory.decodeStream(new URL(demoOnServer().getString("header")).openStream()));
        ImageView avatar = main.findViewById(R.id.mine_user_icon);
        // Polled because the avatar loads asynchronously; until then the drawable may not be a
        // BitmapDrawable.
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == header);
    }

    @Test
    public void logInStoresUser() throws Exception {
        Activity main = startApp();
        Activity login = openLogin(main);
        // Empty fields are rejected before any request, so their toast is read at once; the wrong
        // password needs a server reply, hence idleUntil.
        logIn(login, "", "123456");
        assertEquals("用户名不能为空", toast());
        logIn(login, "demo", "");
        assertEquals("密码不能为空", toast());
        logIn(login, "demo", "wrong");
        idleUntil(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        logIn(login, "demo", "123456");
        idleUntil(login::isFinishing);
        settle();
        // Login stores the user's fields in the life_preferences file; these are the demo
        // account's values on the server.
        SharedPreferences prefs = context().getSharedPreferences("life_preferences", 0);
        assertEquals("1", prefs.getString("user_id_key", null));
        assertEquals("13800000000", prefs.getString("user_phone_key", null));
        assertEquals("男", prefs.getString("user_gender_key", null));
        assertTrue(shows(main, "demo"));
    }

    @Test
    public void registerCreatesAccount() throws Exception {
        Activity main = startApp();
        Activity login = openLogin(main);
        login.findViewById(R.id.user_register).performClick();
        Activity register = follow(login);
        phone(register, "");
        assertEquals("请输入手机号", toast());
        // Seven digits fail the mobile check and give a different message from an empty number.
        phone(register, "1390000");
        assertEquals("请输入正确的手机号", toast());
        Activity three = codeSent(register, "13900000001");
        // The code the app expects arrives as an intent extra of the third register step.
        String code = three.getIntent().getStringExtra(RegisterThreeActivity.VERIFY_NUMBER);

        // A wrong code is any six digits other than the real one: 111111 if the real code happens
        // to be 000000, otherwise 000000.
        fill(three, "000000".equals(code) ? "111111" : "000000", "newbie", "我的签名", "abc123", "abc123");
        assertEquals("验证码不正确", toast());
        fill(three, code, "newbie", "我的签名", "abc123", "abc124");
        assertEquals("请确保两次输入密码一致", toast());
        fill(three, code, "newbie", "我的签名", "abc123", "abc123");
        idleUntil(three::isFinishing);
        assertEquals("注册成功", toast());
        settle();
        // Finishing step three also finishes the phone-number step, so the flow goes back to
        // login.
        assertTrue(register.isFinishing());
        settle();

        // The login screen is still open and is reused to show that the new account works.
        logIn(login, "newbie", "abc123");
        idleUntil(login::isFinishing);
        settle();
        assertTrue(shows(main, "newbie"));
    }

    // The new password must reach the server's reset action.
    @Test
    public void forgottenPasswordIsReset() throws Exception {
        Activity main = startApp();
        Activity login = openLogin(main);
        login.findViewById(R.id.user_forget).performClick();
        Activity forget = follow(login);
        // 13800000000 is the demo account's phone, so the reset applies to demo, as the later
        // login with 654321 checks.
        type(forget, R.id.user_phone, "13800000000");
        forget.findViewById(R.id.verify_code_button).performClick();
        idleUntil(() -> "验证码已发送".equals(toast()));
        // Reads the code the server recorded for that phone instead of receiving an SMS.
        type(forget, R.id.user_verify_code, sentCodes().get("13800000000"));
        type(forget, R.id.user_new_password, "654321");
        type(forget, R.id.user_new_password_repeat, "654321");
        forget.findViewById(R.id.password_save).performClick();
        // Waits for the toast to change from the send notice, then checks that it is the success
        // message.
        idleUntil(() -> !"验证码已发送".equals(toast()));
        assertEquals("密码已重置", toast());
        assertTrue(forget.isFinishing());
        settle();

        logIn(login, "demo", "654321");
        idleUntil(login::isFinishing);
        settle();
        assertTrue(shows(main, "demo"));
    }

    /** A taken name is refused and the register screen stays. */
    @Test
    public void takenNameIsRefused() throws Exception {
        Activity main = startApp();
        Activity login = openLogin(main);
        login.findViewById(R.id.user_register).performClick();
        Activity register = follow(login);
        Activity three = codeSent(register, "13900000002");
        String code = three.getIntent().getStringExtra(RegisterThreeActivity.VERIFY_NUMBER);
        fill(three, code, "demo", "签名", "pw1", "pw1");
        idleUntil(() -> "用户名已存在".equals(toast()));
        assertFalse(three.isFinishing());
    }

    private Activity openLogin(Activity main) throws Exception {
        click(main, "我的");
        main.findViewById(R.id.login_button).performClick();
        return follow(main);
    }

    private Activity codeSent(Activity register, String phone) throws Exception {
        phone(register, phone);
        // Once the server accepts the phone, the next step is started for a result; this poll
        // waits for that request before following it.
        idleUntil(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
        return follow(register);
    }

    private static void phone(Activity register, String phone) {
        type(register, R.id.et_write_phone, phone);
        register.findViewById(R.id.btn_next).performClick();
    }

    private static void fill(Activity three, String code, String name, String signature, String password, String again) {
        type(three, R.id.edit_verifycode, code);
        type(three, R.id.edit_user_name, name);
        type(three, R.id.edit_user_email, signature);
        type(three, R.id.edit_password, password);
        type(three, R.id.edit_re_password, again);
        three.findViewById(R.id.btn_finish).performClick();
    }

    private static void logIn(Activity login, String name, String password) {
        type(login, R.id.user_name, name);
        type(login, R.id.user_password, password);
        login.findViewById(R.id.user_login).performClick();
    }

    /**
     * Sets the text directly, with no key events; text watchers still fire.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the pixel at the middle of the bitmap, for example (50, 50) in a 100 by 100 image,
     * as a cheap fingerprint of which image is shown.
     */
    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The codes the server sent by SMS, per mobile. */
    @SuppressWarnings("unchecked")
    private Map<String, String> sentCodes() throws Exception {
        // Reads the server's private verifyCodes map by reflection, so it depends on that field's
        // name and on it mapping phone strings to code strings.
        Field f = server.getClass().getDeclaredField("verifyCodes");
        f.setAccessible(true);
        return (Map<String, String>) f.get(server);
    }

    private JSONObject demoOnServer() throws Exception {
        // Logs demo in directly; the response's info field is itself a JSON string, hence the
        // second parse.
        return JSON.parseObject(post("c=user&a=login", "username=demo&password=123456").getString("info"));
    }

    private JSONObject post(String query, String body) throws Exception {
        return post(server.url(), query, body);
    }

    static JSONObject post(String url, String query, String body) throws Exception {
        // Each call posts form data to index.php with the action chosen by the query, for example
        // c=user&a=login.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/zishenghuo/app/index.php?" + query).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole response is read as UTF-8 and parsed as one JSON object; an error status
            // of 400 or above makes getInputStream throw instead.
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
