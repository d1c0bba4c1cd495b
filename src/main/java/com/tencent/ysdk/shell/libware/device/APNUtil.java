/*
 * Names the active network connection through the ConnectivityManager.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNUtil {

    /**
     * The active network's name (its extra info, else its type name), or "" with no network.
     */
    public static String getApnName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and having no active network both give "".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        String name = info.getExtraInfo();
        // A null or empty extra info falls back to the type name, such as "WIFI" or "MOBILE".
        return name != null && name.length() > 0 ? name : info.getTypeName();
    }
}
