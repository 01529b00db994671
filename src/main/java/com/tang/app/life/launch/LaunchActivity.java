package com.tang.app.life.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tang.app.life.main.MainActivity;

/**
 * The launcher: records the screen width, in pixels, that the category adapters size their
 * cells from, then opens the main screen.
 */
public class LaunchActivity extends Activity {
    public static int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
