/*
 * Pulls cloud configuration from the server in two scenes and applies the result through
 * ConfigManager. Scene 0 runs at startup and sends device, app and native-library fingerprint
 * data. Scene 1 runs after a successful account login and sends the account identity. Creating the
 * singleton registers a login listener that triggers scene 1, and it also computes library search
 * paths used as a last resort when locating the native library to hash. Each pull is paired with a
 * request stats event and, when the handler runs, a receive event. Scene 0 also starts wake-up
 * handling built from current Config values and stored last-wake data.
 */
package com.tencent.ysdk.shell.module.cloud.impl;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequest;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigRequestPara;
import com.tencent.ysdk.shell.module.cloud.impl.request.PullConfigResponse;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.LastWakeUpInfo;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpManager;
import com.tencent.ysdk.shell.module.cloud.tasks.wakeup.WakeUpTaskParameter;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudSettingsManager {

    private static final String YSDK_SO_NAME = "YSDK";
    private static final String TAG = "YSDK Settings";

    private static volatile CloudSettingsManager instance;

    /**
     * Directories taken from java.library.path, each ending in '/', so a mapped library file name
     * can be appended directly; null when the property is unset.
     */
    private final String[] mLibPaths;

    private CloudSettingsManager() {
        mLibPaths = initLibPaths();
        UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
    }

    private static String[] initLibPaths() {
        String path = System.getProperty("java.library.path");
        // Splits on ':', the path separator on Android. For example, "/system/lib:/vendor/lib"
        // becomes "/system/lib/" and "/vendor/lib/" after the loop below.
        String[] paths = path == null ? null : path.split(":");
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                if (!paths[i].endsWith("/")) {
                    paths[i] += "/";
                }
            }
        }
        return paths;
    }

    public static CloudSettingsManager getInstance() {
        if (instance == null) {
            synchronized (CloudSettingsManager.class) {
                if (instance == null) {
                    instance = new CloudSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * sence selects which fields are sent: 0 or 1 as handled below; any other value sends nothing.
     */
    public void pullCloudSettings(int sence) {
        Logger.d(TAG, "pullCloudSettings：" + sence);

        PullConfigRequestPara tempPara = new PullConfigRequestPara();
        tempPara.appid = YSDKSystem.getInstance().getQQAppId();

        switch (sence) {
            case 0: {
                tempPara.scene = 0;

                // The library hash is part of the startup request; it is the empty string when the
                // library file cannot be found.
                tempPara.soMd5 = getSoMd5();
                tempPara.channel = YSDKSystem.getInstance().getChannelId();
                tempPara.productModel = DeviceUtils.getModel();
                tempPara.qimei = StatApi.getQImei();
                tempPara.qimei36 = DeviceUtils.getQImei36();
                tempPara.os = String.valueOf(DeviceUtils.getOS());
                tempPara.osVersion = DeviceUtils.getSystemVersion();
                tempPara.sdkVersion = YSDKSystem.getInstance().getVersion();
                tempPara.appVersionName = YSDKSystem.getInstance().getGameVersionName();
                tempPara.appVersionCode = YSDKSystem.getInstance().getGameVersionCode();
                tempPara.apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());

                PullConfigResponesHandler tempHandle = new PullConfigResponesHandler(tempPara);

                PullConfigRequest request = new PullConfigRequest(tempPara, tempHandle);
                YSDKServer.getInstance().doRequest(request);
                // Wake-up handling starts right after the request is issued, not from the response
                // handler, so it uses config values present before this pull is applied.
                pullCloudSettingsAfterStart();
                reportPullSwitchRequest();
                break;
            }
            case 1: {
                tempPara.scene = 1;
                UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
                // Only a login record with flag 0 sends a scene-1 request; otherwise neither the
                // request nor its stats event is sent.
                if (loginRet.flag == 0) {
                    tempPara.openid = loginRet.open_id;
                    tempPara.platform = loginRet.platform;
                    tempPara.regChannel = loginRet.getRegChannel();

                    PullConfigResponesHandler tempHandle = new PullConfigResponesHandler(tempPara);

                    PullConfigRequest request = new PullConfigRequest(tempPara, tempHandle);
                    YSDKServer.getInstance().doRequest(request);
                    reportPullSwitchRequest();
                }
                break;
            }
            default:
                break;
        }
    }

    private void pullCloudSettingsAfterStart() {
        Logger.d(TAG, "pullCloudSettingsAfterStart");

        // The switch is on only when the stored value is exactly 1. Times and retry times default
        // to 3 when unset.
        boolean wakeSwitchOn = Config.readConfig("YSDK_WAKE_SWITCH", 0) == 1;
        int wakeTimes = Config.readConfig("YSDK_WAKE_TIMES", 3);
        int wakeRetryTimes =
                Config.readConfig("YSDK_WAKE_RETRY_TIMES", 3);
        // Long.MAX_VALUE serves as both the default config string and the parse fallback, so a
        // missing or malformed value yields Long.MAX_VALUE.
        long yybMinVer = CommonUtils.parseLong(
                Config.readConfig("YSDK_WAKE_YYB_MIN_VER", Long.toString(Long.MAX_VALUE)), Long.MAX_VALUE);

        // The casts assume the stored values were saved as a long and an int. The 0l default keeps
        // the first value a Long when the key is absent.
        long lastWakeTimeStamp =
                (long) AppSharePreferenceMgr.get("KEY_LAST_WAKE_TIME_STAMP", 0l);
        int lastWakeCount = (int) AppSharePreferenceMgr.get("KEY_LAST_WAKE_COUNT", 0);

        // Checks whether the package named by this string is installed; the resulting package
        // info, possibly absent, goes into the wake-up parameters.
        PackageInfo myAppPackageInfo = APKListUtils.checkAppInstalled(
                YSDKSystem.getInstance().getApplicationContext(), "com.tencent.android.qqdownloader");
        LastWakeUpInfo lastWakeUpInfo = new LastWakeUpInfo(lastWakeTimeStamp, lastWakeCount);
        WakeUpTaskParameter parameter = new WakeUpTaskParameter(wakeSwitchOn, wakeTimes, wakeRetryTimes,
                yybMinVer, myAppPackageInfo, lastWakeUpInfo);
        WakeUpManager.getInstance().wakeUp(parameter);
    }

    /**
     * Adds the raw config string as switch_status and the YSDK_ICON_SWITCH state as "1" or "0". It
     * adds nothing when configInfo is null or empty.
     */
    private void parseSwitchAndFillReport(Map<String, String> eventParams, String configInfo) {
        if (!TextUtils.isEmpty(configInfo)) {
            if (eventParams == null) {
                eventParams = new HashMap<String, String>();
            }

            try {
                Logger.d(TAG, "configInfo = " + configInfo);
                eventParams.put("switch_status", configInfo);
                eventParams.put("icon_switch_status",
                        Config.isSwitchEnabled("YSDK_ICON_SWITCH", false) ? "1" : "0");
            } catch (Exception e) {
                Logger.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Keeps the request parameters so the response handler knows the scene, platform and openid
     * that were sent.
     */
    private class PullConfigResponesHandler implements HttpResponseHandler<PullConfigResponse> {
        private PullConfigRequestPara mRequestPara = null;

        public PullConfigResponesHandler(PullConfigRequestPara tempPara) {
            mRequestPara = tempPara;
        }

        @Override
        public void onResponse(PullConfigResponse response) {
            Logger.d(response.toString());
            // Config is applied only for ret 0 with non-empty config text. The account-specific
            // config is set up with the request's platform and openid before the cloud text is
            // parsed.
            if (response.ret == 0
                    && !YSDKTextUtils.ckIsEmpty(response.mConfigInfo)) {
                Logger.d(TAG, "parse config");
                ConfigManager.getInstance().initSpecialConfig(mRequestPara.platform, mRequestPara.openid);
                ConfigManager.getInstance().parseCloudConf(response.mConfigInfo);
            }
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("scene", String.valueOf(mRequestPara.scene));

            UserLoginRet ret = UserApi.getInstance().getLoginRecord();
            // With a successful login record, the stats event carries the current account;
            // otherwise it uses the request's platform and an empty openid.
            if (ret.flag == 0) {
                StatHelper.reportApiEventWithDeviceInfo("YSDK_CLOUD",
                        response.flag, response.msg, ret.platform, ret.open_id, map,
                        System.currentTimeMillis(), false);
            } else {
                StatHelper.reportApiEventWithDeviceInfo("YSDK_CLOUD",
                        response.flag, response.msg, mRequestPara.platform, "", map,
                        System.currentTimeMillis(), false);
            }

            // The receive event is sent after every response, whether or not the config was
            // applied.
            reportPullSwitchResponse(response);
        }

    }

    /**
     * Finds the native library in up to three steps: the app's nativeLibraryDir plus the mapped
     * name (e.g. "libYSDK.so" on Android), then the activity class loader's findLibrary, then each
     * path in mLibPaths. Returns the file's MD5, or "" if no candidate exists.
     */
    public String getSoMd5() {
        Logger.d(TAG, "getSoMd5");
        String filepath = "";// 本地so的路径
        String md5;
        try {
            // An exception while reading the directory resets the path to empty, which routes the
            // lookup to the class loader branch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                filepath = YSDKSystem.getInstance().getApplicationContext().getApplicationInfo().nativeLibraryDir;// 本地native库的目录
            }
        } catch (Exception e) {
            e.printStackTrace();
            filepath = "";
        }
        if (filepath != null && !filepath.equals("")) {
            filepath = filepath + "/" + System.mapLibraryName(YSDK_SO_NAME);
        } else {
            filepath = ((PathClassLoader) YSDKSystem.getInstance().getActivity().getClassLoader()).findLibrary(YSDK_SO_NAME);
        }
        File soFile = new File(filepath);
        Logger.d(TAG, soFile.exists());

        if (!soFile.exists()) {
            String filename = System.mapLibraryName(YSDK_SO_NAME);
            Logger.d(TAG, filename);
            List<String> pathList = new ArrayList<String>();// 存储so库的候选路径
            // The first candidate directory that contains the file wins; later directories are not
            // checked.
            for (String libPath : mLibPaths) {
                String path = libPath + filename;
                pathList.add(path);
                if (new File(path).exists()) {
                    soFile = new File(path);
                    break;
                }
            }
        }
        Logger.d(TAG, soFile.toString());
        if (soFile != null && soFile.exists()) {
            md5 = MD5.getFileMD5(soFile);
        } else {
            md5 = "";
        }
        Logger.d(TAG, md5);
        return md5;
    }

    private class UserInnerLoginListenerImp implements UserInnerLoginListener {

        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            // Only a successful login (ret 0 and flag 0) triggers the scene-1 pull.
            if (ret.ret == 0 && ret.flag == 0) {
                // 游戏账号登录成功, 再拉取一次开关信息
                pullCloudSettings(1);
            }
        }

    }

    private void reportPullSwitchRequest() {
        // Fills a fresh UserLoginRet from the login record; before any login, its platform and
        // open_id keep whatever defaults the object starts with.
        UserLoginRet userLoginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(userLoginRet);
        StatHelper.reportEventData("YSDK_Switch_Request", 0, "pull switch request",
                userLoginRet.platform, userLoginRet.open_id, null, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
    }

    private void reportPullSwitchResponse(PullConfigResponse response) {
        UserLoginRet userLoginRet = new UserLoginRet();
        UserApi.getInstance().getLoginRecord(userLoginRet);
        Map<String, String> eventParams = new HashMap<String, String>();

        // Three outcomes are reported: a null response gives request_status -1 with the
        // null-response error code; ret 0 gives status 0 plus switch info and event code 0; any
        // other ret is sent as the status with event code -1.
        if (response == null) {
            eventParams.put("request_status", String.valueOf(-1));
            eventParams.put("error_code", String.valueOf(StatInterface.ErrorCode.PULL_CONFIG_RESPONSE_NULL
                    .getErrorCode()));
            StatHelper.reportEventData("YSDK_Switch_Receive", -1,
                    "pull switch response", userLoginRet.platform, userLoginRet.open_id, eventParams,
                    System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
        } else {
            if (response.ret == 0) {// 拉取配置成功
                eventParams.put("request_status", String.valueOf(0));

                parseSwitchAndFillReport(eventParams, response.mConfigInfo);

                StatHelper.reportEventData("YSDK_Switch_Receive",
                        0, "pull switch response succ", userLoginRet.platform,
                        userLoginRet.open_id, eventParams, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
            } else {// 拉取失败
                eventParams.put("request_status", String.valueOf(response.ret));

                StatHelper.reportEventData("YSDK_Switch_Receive", -1,
                        "pull switch response fail", userLoginRet.platform, userLoginRet.open_id,
                        eventParams, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
            }
        }
    }
}
