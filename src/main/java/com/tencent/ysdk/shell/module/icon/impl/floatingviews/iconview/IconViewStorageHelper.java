/*
 * Saves and loads the icon window's x and y in app preferences, under keys that end with the open
 * id, so each account keeps its own position.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/** The icon's window location, kept per open id; 0 when none is stored. */
public class IconViewStorageHelper {
    private static final String KEY_X = "YSDK_ICON_LOCATION_X_";
    private static final String KEY_Y = "YSDK_ICON_LOCATION_Y_";

    public static int getLocationXFromStorage(String openId) {
        // The Integer default keeps the cast valid when nothing is stored. A stored position of
        // (0, 0) cannot be told apart from no stored position.
        return (Integer) AppSharePreferenceMgr.get(KEY_X + openId, 0);
    }

    public static int getLocationYFromStorage(String openId) {
        return (Integer) AppSharePreferenceMgr.get(KEY_Y + openId, 0);
    }

    public static void updateIconViewLocation(String openId, int x, int y) {
        AppSharePreferenceMgr.put(KEY_X + openId, x);
        AppSharePreferenceMgr.put(KEY_Y + openId, y);
    }
}
