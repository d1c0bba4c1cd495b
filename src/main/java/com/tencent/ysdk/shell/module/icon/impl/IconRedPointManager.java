/*
 * Keeps one timestamp per icon id in app preferences under a fixed key prefix. MenuItem reads it
 * to decide whether a tab is new, and each write makes IconManager redraw the icon's red point.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

/**
 * Remembers, per menu icon id, the ts of the tab the player last saw; a tab with a newer ts is new
 * and shows a red point.
 */
public class IconRedPointManager {
    public static final String TAG = "YSDK IconRedPoint";
    private static final String KEY_PREFIX = "YSDK_ICON_RED_POINT_TS_";

    /**
     * Stores ts as seen for iconId and refreshes the icon's red point.
     */
    public static void stateUpdate(String iconId, long ts) {
        Logger.d(TAG, "stateUpdate " + iconId + " ts " + ts);
        AppSharePreferenceMgr.put(KEY_PREFIX + iconId, ts);
        IconManager.getInstance().updateIconViewRedPoint();
    }

    /**
     * The ts last stored for iconId, 0 if none.
     */
    public static long getStoredTs(String iconId) {
        // The default is a long, so the Long cast holds when nothing is stored. With that default
        // of 0, any positive ts counts as new.
        return (Long) AppSharePreferenceMgr.get(KEY_PREFIX + iconId, 0L);
    }
}
