/*
 * Decides whether to send one wake-up broadcast, aimed at the store package named in
 * WakeUpTaskParameter and carrying the caller's own package name. Each success is recorded in
 * preferences as the time and the day's count. The daily limit compares the calendar day of the
 * last wake-up with today's in the device's default time zone.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.Context;
import android.content.Intent;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;

import java.util.Calendar;

/**
 * Wakes the app store with a broadcast, at most wakeTimes a day.
 */
public class WakeUpManager {
    private static final String TAG = "YSDK WakeUp";
    public static final String ACTION_WAKE_UP = "com.tencent.ysdk.action.WAKE_UP";
    public static final String EXTRA_FROM_PACKAGE = "from_package";

    private static volatile WakeUpManager instance;

    /**
     * Double-checked locking: volatile makes the fully built instance visible to threads that skip
     * the lock.
     */
    public static WakeUpManager getInstance() {
        if (instance == null) {
            synchronized (WakeUpManager.class) {
                if (instance == null) {
                    instance = new WakeUpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the broadcast when the switch is on, the store is installed at yybMinVer or newer and
     * fewer than wakeTimes wake-ups happened today; a failed send is tried again up to
     * wakeRetryTimes. A success stores the time and the day's count.
     */
    public void wakeUp(WakeUpTaskParameter param) {
        // If any one condition fails, the call ends with a debug log and no broadcast.
        if (!param.switchOn || param.packageInfo == null || param.packageInfo.versionCode < param.yybMinVer) {
            Logger.d(TAG, "no wake-up: switch " + param.switchOn + ", store " + (param.packageInfo == null
                    ? "absent" : param.packageInfo.versionCode + " < " + param.yybMinVer));
            return;
        }
        long now = System.currentTimeMillis();
        // A wake-up on an earlier day resets the count. For example, 3 wake-ups yesterday with a
        // limit of 2 gives count 0, so a wake-up is allowed.
        int count = isSameDay(param.lastWakeUpInfo.timeStamp, now) ? param.lastWakeUpInfo.count : 0;
        if (count >= param.wakeTimes) {
            Logger.d(TAG, "no wake-up: " + count + " today");
            return;
        }
        Context context = YSDKSystem.getInstance().getApplicationContext();
        Intent intent = new Intent(ACTION_WAKE_UP);
        // setPackage limits delivery to the store package, so only that app receives the
        // broadcast.
        intent.setPackage(param.packageInfo.packageName);
        intent.putExtra(EXTRA_FROM_PACKAGE, context.getPackageName());
        // The <= gives one try plus wakeRetryTimes retries; for example, wakeRetryTimes 2 allows
        // up to three sends.
        for (int i = 0; i <= param.wakeRetryTimes; i++) {
            try {
                context.sendBroadcast(intent);
                // now is stored as a Long and count + 1 as an Integer, and later reads must pass
                // defaults of those same types.
                AppSharePreferenceMgr.put("KEY_LAST_WAKE_TIME_STAMP", now);
                AppSharePreferenceMgr.put("KEY_LAST_WAKE_COUNT", count + 1);
                Logger.d(TAG, "woke " + param.packageInfo.packageName);
                return;
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, so the day boundary is local midnight.
     */
    private static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
