/*
 * A process-wide wrapper over one private SharedPreferences file, handed out as a cached instance
 * built on the application context. Reads return null for absent keys, and each write is committed
 * synchronously.
 */
package com.tang.app.life.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
    private static final String PREFERENCE_NAME = "life_preferences";
    private static SharePreferenceUtil sInstance;
    private final Context mContext;
    private final SharedPreferences mPreferences;

    private SharePreferenceUtil(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static SharePreferenceUtil getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // The instance is rebuilt only when none exists yet or the application context has
        // changed.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new SharePreferenceUtil(appContext);
        }
        return sInstance;
    }

    /** Returns null when the key was never saved or has been cleared. */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void saveString(String key, String value) {
        if (value == null) {
            // commit() writes before returning, so the next read already sees the change.
            mPreferences.edit().remove(key).commit();
        } else {
            mPreferences.edit().putString(key, value).commit();
        }
    }

    public void clearAll() {
        // Removes every key in the file, including user_id_key, which the screens above send as
        // uid.
        mPreferences.edit().clear().commit();
    }
}
