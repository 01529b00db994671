/*
 * Checks the main screen's frame: the four bottom tabs and the action-bar view each one sets, the
 * share button's chooser intent, and the Back-then-confirm exit. header reads the support action
 * bar's custom view, which tab changes replace, so it is looked up again after each click.
 */
package com.tang.app.life.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;

import com.tang.app.life.R;
import com.tang.app.life.launch.LaunchActivity;
import com.tang.app.life.main.MainActivity;
import com.tang.app.life.testing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tabs and headers, sharing the app, and the exit dialog. */
public class ShellTest extends AppTest {

    private static View header(Activity main) {
        return ((ActionBarActivity) main).getSupportActionBar().getCustomView();
    }

    @Test
    public void startShowsFourTabsAndEachTabItsHeader() throws Exception {
        Activity main = startApp();
        assertTrue(main instanceof MainActivity);
        // Startup records the display width in LaunchActivity.screenWidth.
        assertEquals(main.getResources().getDisplayMetrics().widthPixels, LaunchActivity.screenWidth);
        for (String tab : new String[] {"首页", "分类", "购物车", "我的"}) assertTrue(tab, shows(main, tab));
        // The home header carries the share button.
        assertNotNull(header(main).findViewById(R.id.app_share));

        click(main, "分类");
        assertNotNull(header(main).findViewById(R.id.category_search));
        click(main, "购物车");
        // The cart and mine headers show their titles as text.
        assertFalse(withText(header(main), "购物车").isEmpty());
        click(main, "我的");
        assertFalse(withText(header(main), "我的").isEmpty());
        click(main, "首页");
        // Returning to 首页 brings the share header back.
        assertNotNull(header(main).findViewById(R.id.app_share));
    }

    @Test
    public void shareButtonOpensTheShareChooser() throws Exception {
        Activity main = startApp();
        header(main).findViewById(R.id.app_share).performClick();

        // Sharing starts a system chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("简优生活", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the start of the text is checked, up to the download link's scheme.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("简单想法、优质生活!下载地址：http://"));
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        Activity main = startApp();
        Dialog dialog = pressBack(main);
        dialog.findViewById(R.id.life_cancel_button).performClick();
        // Cancel closes the dialog and leaves main running.
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second Back opens a new dialog, this time to exit.
        dialog = pressBack(main);
        assertFalse(withText(dialog.getWindow().getDecorView(), "确定要退出吗?").isEmpty());
        dialog.findViewById(R.id.life_exit_button).performClick();
        assertFalse(dialog.isShowing());
        // Exit closes the dialog and finishes main.
        assertTrue(main.isFinishing());
    }

    /** Presses and releases the Back key, as the device does, and returns the dialog it opened. */
    private static Dialog pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Idling the looper lets the dialog opened by the key show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the newest dialog, so checking isShowing also rules out one
        // already dismissed.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }
}
