/*
 * Immutable pair read by WakeUpManager: timeStamp in epoch milliseconds fixes the day, and count
 * is the number of wake-ups on that day.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

/**
 * When the app store was last woken and how many times that day.
 */
public class LastWakeUpInfo {
    final long timeStamp;
    final int count;

    public LastWakeUpInfo(long timeStamp, int count) {
        this.timeStamp = timeStamp;
        this.count = count;
    }
}
