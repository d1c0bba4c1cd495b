/*
 * Checks whether a package is installed by asking the PackageManager for its info with flags 0.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class APKListUtils {

    /**
     * The installed package's info, or null when it is not installed.
     */
    public static PackageInfo checkAppInstalled(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
