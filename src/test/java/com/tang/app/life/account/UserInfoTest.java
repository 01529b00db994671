/*
 * Drives the user-info screen against the test server: after login it opens from Settings, checks
 * the stored profile, edits fields through their own screens and replaces the avatar through a
 * gallery pick and a crop result. Avatars are compared only by their centre pixel, so the
 * ImageView, the stored preference and the server's image can be matched without comparing whole
 * bitmaps. edit and save each open one screen and wait for it to finish, so every step returns to
 * the same info activity.
 */
package com.tang.app.life.account;

import static com.tang.app.life.account.AccountTest.centre;
import static com.tang.app.life.account.AccountTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tang.app.life.R;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** User info from Settings: stored profile, edits on the server and locally, a new avatar */
public class UserInfoTest extends AppTest {

    @Test
    public void userInfoEditsProfileAndAvatar() throws Exception {
        Activity main = startApp();
        login(main, "demo", "123456");
        main.findViewById(R.id.mine_list_item_setting_layout).performClick();
        Activity setting = follow(main);
        setting.findViewById(R.id.setting_modify_userinfo_layout).performClick();
        Activity info = follow(setting);
        for (String s : new String[]{"demo", "男", "北京市朝阳区示例路1号", "13800000000", "生活就是吃喝玩乐"}) assertTrue(s, shows(info, s));
        ImageView logo = info.findViewById(R.id.mine_user_logo);
        // The stored avatar is the URL kept in the life_preferences file under user_logo_key; it
        // is downloaded and reduced to its centre pixel for later matching.
        int stored = centre(BitmapFactory.decodeStream(new URL(context().getSharedPreferences("life_preferences", 0).getString("user_logo_key", null)).openStream()));
        // True only once the ImageView holds a bitmap whose centre pixel equals the stored one, so
        // it is polled rather than checked once.
        BooleanSupplier showsStored = () -> logo.getDrawable() instanceof BitmapDrawable d && d.getBitmap() != null && centre(d.getBitmap()) == stored;
        idleUntil(showsStored); // the server avatar shows
        // A cancelled pick keeps the avatar; the edits below bring the screen back.
        info.findViewById(R.id.mine_user_icon_layout).performClick();
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
        // A RESULT_CANCELED answer with no data must leave the avatar as it was; this is checked
        // at the second wait on showsStored.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        edit(info, R.id.mine_user_name_layout, R.id.nick_name, "小唐", R.id.nick_save);
        info.findViewById(R.id.mine_user_gender_layout).performClick();
        Activity gender = follow(info);
        gender.findViewById(R.id.female_button).performClick();
        save(gender, R.id.gender_save);
        edit(info, R.id.mine_user_signature_layout, R.id.phone_number, "简单就好", R.id.phone_save);
        edit(info, R.id.mine_user_address_layout, R.id.address_name, "上海市徐汇区1号", R.id.address_save);
        for (String s : new String[]{"小唐", "女", "上海市徐汇区1号", "简单就好"}) assertTrue(s, shows(info, s));
        idleUntil(showsStored); // still the stored avatar after the cancelled pick

        // Avatar: 从相册选择 -> the gallery answers with a photo file -> the crop app answers with the cropped bitmap.
        info.findViewById(R.id.mine_user_icon_layout).performClick();
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
        int green = Color.rgb(20, 160, 80);
        File photo = new File(context().getCacheDir(), "photo.png");
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(green);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // The gallery answers with a file URI for the green 40×40 PNG; the app must then start a
        // crop request, checked by its action.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result is the bitmap read from the file the crop intent points at, returned
        // under the data extra, so the upload stays green.
        Bitmap cropped = BitmapFactory.decodeFile(crop.intent.getData().getPath());
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        idleUntil(() -> "上传图片成功".equals(toast()));

        // Logs in on the server directly to see which edits reached it: nickname, sex 0 after
        // choosing 女, and signature, while the address is still the first one.
        JSONObject user = JSON.parseObject(post(server.url(), "c=user&a=login", "username=demo&password=123456").getString("info"));
        assertEquals("小唐", user.getString("user_name"));
        assertEquals("0", user.getString("sex"));
        assertEquals("简单就好", user.getString("signature"));
        assertEquals("北京市朝阳区示例路1号", user.getString("address"));
        String header = user.getString("header");
        // The new header URL must equal the locally stored one, and its image must be green.
        assertEquals(header, context().getSharedPreferences("life_preferences", 0).getString("user_logo_key", null));
        assertEquals(green, centre(BitmapFactory.decodeStream(new URL(header).openStream())));

        // Two backs close the info and Settings screens; the main screen must show the new
        // nickname and the green avatar.
        back();
        back();
        assertTrue(shows(main, "小唐"));
        ImageView avatar = main.findViewById(R.id.mine_user_icon);
        idleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable && centre(((BitmapDrawable) avatar.getDrawable()).getBitmap()) == green);
    }

    private void edit(Activity info, int row, int field, String text, int saveItem) throws Exception {
        info.findViewById(row).performClick();
        Activity screen = follow(info);
        ((EditText) screen.findViewById(field)).setText(text);
        save(screen, saveItem);
    }

    private void save(Activity screen, int saveItem) {
        shadowOf(screen).clickMenuItem(saveItem);
        // Waits for the menu item to finish the screen, then settles so the info screen shows the
        // saved value before the next step.
        idleUntil(screen::isFinishing);
        settle();
    }
}
