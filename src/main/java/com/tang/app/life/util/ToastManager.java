/*
 * Shows short toasts through one lazily created shared manager, cancelling the previous toast
 * first so a new message replaces the old one rather than queuing behind it.
 */
package com.tang.app.life.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    private static ToastManager sInstance;
    private Toast mToast;

    private ToastManager() {

    }

    public static ToastManager getInstance() {
        if (sInstance == null) {
            sInstance = new ToastManager();
        }
        return sInstance;
    }

    public void showToast(Context context, String msg) {
        // Null only before the first message.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
