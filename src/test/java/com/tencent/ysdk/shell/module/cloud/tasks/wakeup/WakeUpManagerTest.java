/*
 * Checks when a cloud pull wakes the store app, seen as broadcasts addressed to its package. It
 * covers the configured switch, the minimum store version, the daily wake limit and its reset on a
 * new day, with counts and timestamps kept in AppSharePreferenceMgr.
 */
package com.tencent.ysdk.shell.module.cloud.tasks.wakeup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.ysdk.YSDKTestEnv;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WakeUpManagerTest {
    private static final String STORE = "com.tencent.android.qqdownloader";

    /**
     * Installing again under the same package name replaces the version the package manager
     * reports.
     */
    private static PackageInfo install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /**
     * Counts every broadcast that has been sent to the store package.
     */
    private static int wakes() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            n += STORE.equals(intent.getPackage()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startWakesStoreWithinDailyTimesAndMinVersion() throws Exception {
        // Version 99 is below the configured minimum "100", so neither the startup pull nor the
        // next one wakes the store.
        install(99);
        YSDKTestEnv.start("{\"YSDK_WAKE_SWITCH\":1,\"YSDK_WAKE_TIMES\":2,\"YSDK_WAKE_YYB_MIN_VER\":\"100\"}");
        CloudSettingsManager.getInstance().pullCloudSettings(0);
        assertEquals(0, wakes());

        install(100);
        // Three pulls but YSDK_WAKE_TIMES is 2, so only two wakes happen and the stored count
        // stops at 2.
        for (int i = 0; i < 3; i++) {
            CloudSettingsManager.getInstance().pullCloudSettings(0);
        }
        assertEquals(2, wakes());
        assertEquals(2, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
    }

    @Test
    public void countStartsAgainOnNewDay() throws Exception {
        YSDKTestEnv.start("{}");
        PackageInfo store = install(100);
        long now = System.currentTimeMillis();
        // The record already shows two wakes today, so nothing is sent.
        WakeUpManager.getInstance().wakeUp(new WakeUpTaskParameter(true, 2, 0, 100, store, new LastWakeUpInfo(now, 2)));
        assertEquals(0, wakes());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The same count dated yesterday no longer blocks: one wake is sent, the stored count
        // restarts at 1 and the timestamp is within 1 s of now.
        WakeUpManager.getInstance().wakeUp(new WakeUpTaskParameter(true, 2, 0, 100, store,
                new LastWakeUpInfo(yesterday.getTimeInMillis(), 2)));
        assertEquals(1, wakes());
        assertEquals(1, AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0));
        assertEquals(now, (long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0L), 1000);
    }
}
