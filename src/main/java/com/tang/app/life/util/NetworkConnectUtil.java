/*
 * Checks for an active network that is connected, using the system connectivity service. When the
 * check fails, it also shows a toast saying no network is available, so callers get both the
 * boolean and feedback for the user.
 */
package com.tang.app.life.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkConnectUtil {
    public static boolean isConnected(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            result = true;
        } else {
            result = false;
            ToastManager.getInstance().showToast(context, "暂时没有可用的网络");
        }
        return result;
    }
}
