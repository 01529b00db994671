/*
 * Treats the user as logged in whenever any non-null value is stored under "user_id_key" in shared
 * preferences, whatever its content.
 */
package com.tang.app.life.util;

import android.content.Context;

public class UserUtil {
    private UserUtil() {

    }

    public static boolean isUserLogin(Context context) {
        boolean isLogin = false;
        String userId = SharePreferenceUtil.getInstance(context).getString("user_id_key");
        if (userId != null) {
            isLogin = true;
        }
        return isLogin;
    }
}
