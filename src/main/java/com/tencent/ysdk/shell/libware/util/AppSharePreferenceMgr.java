/*
 * Stores and reads values in one private SharedPreferences file of the application context. The
 * typed put or get is chosen by the runtime class of the value or of the default.
 */
package com.tencent.ysdk.shell.libware.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * The SDK's preferences. A value is read back in the type of the default given for it.
 */
public class AppSharePreferenceMgr {
    private static final String FILE_NAME = "ysdk_share_preference";

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        // Only Long, Integer and Boolean keep their type. Anything else, a Double or null
        // included, is stored as its String.valueOf text, so null becomes the string null.
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background, while the in-memory value is visible to readers
        // at once.
        editor.apply();
    }

    public static Object get(String key, Object def) {
        SharedPreferences sp = getPreferences();
        if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        }
        // At this point the default must be a String or null; a missing key returns that default.
        return sp.getString(key, (String) def);
    }

    private static SharedPreferences getPreferences() {
        return YSDKSystem.getInstance().getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
