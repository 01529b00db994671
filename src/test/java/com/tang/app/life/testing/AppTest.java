package com.tang.app.life.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import com.tang.app.life.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Base of the app's tests: the shop server replacement on a free port, and the user's ways into the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /** A fresh shop server for each test, which the app's server setting points at. */
    protected ShopServer server;

    @Before
    public void startServer() {
        server = ShopServer.start(0);
        System.setProperty("life.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, while Volley and the image loader work. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The activities started so far, as the host keeps them: the top one is resumed. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<Activity, IntentForResult> startedBy = new HashMap<>();

    /** Starts the launcher activity by its launcher intent and follows the activity it starts. */
    public Activity startApp() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity launcher = open(launch, null);
        return follow(launcher);
    }

    /** Opens the activity that the given one started last, pausing the one below, as the host does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Activity from) throws Exception {
        IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("no activity started", next != null);
        return (T) open(next.intent, next);
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent, IntentForResult started) throws Exception {
        settle();
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<Activity> c = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        stack.push(c);
        hostLoader(c.get());
        if (started != null) startedBy.put(c.get(), started);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        return c.get();
    }

    /**
     * Host wiring: Robolectric gives an activity's resources the system class loader, which can't
     * inflate the framework drawables of a ProgressDialog; the activity's own loader can.
     */
    private static void hostLoader(Activity a) throws Exception {
        Field loader = Resources.class.getDeclaredField("mClassLoader");
        loader.setAccessible(true);
        loader.set(a.getResources(), a.getClassLoader());
        Field inflater = Resources.class.getDeclaredField("mDrawableInflater");
        inflater.setAccessible(true);
        inflater.set(a.getResources(), null);
    }

    /** Closes the activities that finished, handing their results down and resuming the one below. */
    public void settle() {
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> top = stack.pop();
            Activity done = top.get();
            top.pause().stop().destroy();
            if (stack.isEmpty()) return;
            IntentForResult started = startedBy.remove(done);
            Activity below = stack.peek().get();
            if (started != null && started.requestCode >= 0) {
                shadowOf(below).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            stack.peek().restart().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Back on the top activity. */
    public void back() {
        stack.peek().get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Logs a user in through the Mine tab's login button and the login screen. */
    public void login(Activity main, String name, String password) throws Exception {
        click(main, "我的");
        main.findViewById(R.id.login_button).performClick();
        Activity login = follow(main);
        ((EditText) login.findViewById(R.id.user_name)).setText(name);
        ((EditText) login.findViewById(R.id.user_password)).setText(password);
        login.findViewById(R.id.user_login).performClick();
        idleUntil(login::isFinishing);
        settle();
    }

    /** Chooses the pay method with this name on the settlement screen. */
    public void payMethod(Activity settlement, String name) throws Exception {
        settlement.findViewById(R.id.jie_suan_pay_method_layout).performClick();
        Activity pay = follow(settlement);
        click(pay, name);
        shadowOf(pay).clickMenuItem(R.id.pay_save);
        settle();
    }

    /** Every shown view with this exact text. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    public static boolean shows(Activity a, String text) {
        return !withText(a.getWindow().getDecorView(), text).isEmpty();
    }

    /** Clicks the first shown view with this text, or its clickable parent. */
    public static void click(Activity a, String text) {
        List<TextView> found = withText(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest toast's text. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
