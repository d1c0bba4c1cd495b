/*
 * A process-wide singleton through which the SDK reaches the game's activity, app id, channel,
 * versions and screen direction. init must run first, because every method that touches mActivity
 * throws NullPointerException before it. The app id and channel are read through Config, whose
 * local file is loaded via getApplicationContext, which also goes through the activity.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

import com.tencent.ysdk.framework.common.eGameScreenDir;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.cloud.impl.CloudSettingsManager;

/**
 * The SDK's start: init keeps the game's activity, loads the local config and pulls the cloud
 * settings for scene 0. The activity is also the context the SDK's views and resources come from.
 */
public class YSDKSystem {
    private static final String TAG = "YSDK System";
    private static final String VERSION = "1.0.0";

    private static volatile YSDKSystem instance;

    private Activity mActivity;

    /**
     * Double-checked locking; because instance is volatile, another thread never sees a partly
     * built object.
     */
    public static YSDKSystem getInstance() {
        if (instance == null) {
            synchronized (YSDKSystem.class) {
                if (instance == null) {
                    instance = new YSDKSystem();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity) {
        // Must be set before the log line below, because reading the app id can load the local
        // config file through getApplicationContext, which dereferences this activity.
        mActivity = activity;
        Logger.d(TAG, "init appid : " + getQQAppId() + " , channel : " + getChannelId());
        CloudSettingsManager.getInstance().pullCloudSettings(0);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public Context getApplicationContext() {
        return mActivity.getApplicationContext();
    }

    public Context getPluginContext() {
        return mActivity;
    }

    /**
     * Empty when QQ_APP_ID is in neither the cloud values nor the local file.
     */
    public String getQQAppId() {
        return Config.readConfig("QQ_APP_ID", "");
    }

    public String getChannelId() {
        return Config.readConfig("YSDK_CHANNEL", "");
    }

    public String getVersion() {
        return VERSION;
    }

    public String getGameVersionName() {
        PackageInfo info = getGamePackageInfo();
        // An empty name when the package lookup failed.
        return info == null ? "" : info.versionName;
    }

    public int getGameVersionCode() {
        PackageInfo info = getGamePackageInfo();
        // 0 when the package lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public eGameScreenDir getGameScreenDir() {
        // Any orientation other than portrait, such as ORIENTATION_UNDEFINED, maps to LANDSCAPE.
        return mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? eGameScreenDir.PORTRAIT : eGameScreenDir.LANDSCAPE;
    }

    private PackageInfo getGamePackageInfo() {
        try {
            // Looks up the game's own package; any failure is logged and yields null, which both
            // version getters turn into defaults.
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}
