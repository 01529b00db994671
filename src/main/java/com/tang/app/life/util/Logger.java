/*
 * Holds a process-wide debug switch and tag for logging. setDebugMode turns output on only for the
 * exact string "debug", and any other value turns it off. The mode must not be null. log writes at
 * debug level only while the switch is on, and uses the tag "info" if no tag was set.
 */
package com.tang.app.life.util;

import android.util.Log;

public final class Logger {
    public static final String MODE_DEBUG = "debug";
    public static final String MODE_RELEASE = "release";
    private static boolean mIsDebug = false;
    private static String mTag;

    private Logger(){

    };

    public static void setTag(String tag) {
        mTag = tag;
    }

    public static void setDebugMode(String mode) {
        if (mode.equals(MODE_DEBUG)) {
            mIsDebug = true;
        } else {
            mIsDebug = false;
        }
    }

    public static void log(String msg) {

        if (mIsDebug) {
            if (mTag == null) {
                mTag = "info";
            }
            Log.d(mTag, msg);
        }
    };
}
