/*
 * Static helpers that read Build fields and the device configuration. getQImei36 is the only one
 * with state: a string stored in the SDK preferences under KEY_QIMEI36.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.os.Build;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import java.util.UUID;

/**
 * Facts about the device, and a device id that is made once and kept in the preferences.
 */
public class DeviceUtils {
    private static final String KEY_QIMEI36 = "KEY_QIMEI36";
    /** The OS code sent to the backend for Android. */
    private static final int OS_ANDROID = 1;

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOS() {
        return OS_ANDROID;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 36 characters: a random UUID, stored on first use.
     */
    public static synchronized String getQImei36() {
        // Synchronized so two first calls cannot each store a different id; once stored, the same
        // value comes back for as long as the preferences keep it.
        String id = (String) AppSharePreferenceMgr.get(KEY_QIMEI36, "");
        if (id.length() == 0) {
            // UUID.toString always gives 36 characters: 32 hex digits and four hyphens.
            id = UUID.randomUUID().toString();
            AppSharePreferenceMgr.put(KEY_QIMEI36, id);
        }
        return id;
    }

    public static int getOrientation(Context context) {
        // The raw Configuration constant, such as ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
        return context.getResources().getConfiguration().orientation;
    }
}
