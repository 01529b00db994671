package com.tang.app.life;

import android.app.Activity;

import com.tang.app.life.testing.AppTest;

import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void starts() throws Exception {
        Activity main = startApp();
        idleUntil(() -> shows(main, "甜心烘焙"));
        login(main, "demo", "123456");
        idleUntil(() -> shows(main, "demo"));
    }
}
