/*
 * Immutable bundle of inputs, built by the caller and read field by field by WakeUpManager.wakeUp.
 * The fields are package-private, so only classes in this package can read them.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import android.content.pm.PackageInfo;

/**
 * The wake-up rule (switch, times a day, retries, minimum store version), the installed store
 * package (null when absent) and the last wake-up.
 */
public class WakeUpTaskParameter {
    final boolean switchOn;
    /**
     * Wake-ups allowed per local day; 0 or less blocks every wake-up.
     */
    final int wakeTimes;
    /**
     * Extra sends allowed after a failed one, on top of the first send.
     */
    final int wakeRetryTimes;
    /**
     * Compared with the installed store's versionCode; an older store gets no wake-up.
     */
    final long yybMinVer;
    final PackageInfo packageInfo;
    final LastWakeUpInfo lastWakeUpInfo;

    public WakeUpTaskParameter(boolean switchOn, int wakeTimes, int wakeRetryTimes, long yybMinVer,
                               PackageInfo packageInfo, LastWakeUpInfo lastWakeUpInfo) {
        this.switchOn = switchOn;
        this.wakeTimes = wakeTimes;
        this.wakeRetryTimes = wakeRetryTimes;
        this.yybMinVer = yybMinVer;
        this.packageInfo = packageInfo;
        this.lastWakeUpInfo = lastWakeUpInfo;
    }
}
