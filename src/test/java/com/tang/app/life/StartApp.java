package com.tang.app.life;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tang.app.life.testing.AppTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.FileOutputStream;

/**
 * The start: does the host's part and no more. Starts the shop server replacement, points the
 * app's server setting at it, launches the launcher activity, lets the home screen load, then
 * prints the view tree and writes target/screen.png. Run by the README's start command.
 */
public class StartApp extends AppTest {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity main = startApp();
        View root = main.getWindow().getDecorView();
        idleUntil(() -> loaded(root));
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png (" + main.getClass().getName() + ", server " + System.getProperty("life.server") + ")");
    }

    /** The home screen has loaded when a list in it shows rows from the server. */
    private static boolean loaded(View v) {
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            if (list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()) return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (loaded(((ViewGroup) v).getChildAt(i))) return true;
        }
        return false;
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (v.getId() > 0) id = " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            // a generated id has no name
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
