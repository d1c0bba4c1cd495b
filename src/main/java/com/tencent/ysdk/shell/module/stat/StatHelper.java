/*
 * Builds stat events and posts each one as JSON through YSDKServer. The device-info overloads add
 * device fields to a copy of the caller's params, and can take platform and open id from the login
 * record; all of them end in reportEventData. reportStatError builds on these for caught
 * exceptions. Nothing is queued or retried, and a non-zero ret in the reply is only logged.
 */
package com.tencent.ysdk.shell.module.stat;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;
import com.tencent.ysdk.shell.framework.request.YSDKResponse;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends stat events to the server (path /stat/event), each at once.
 */
public final class StatHelper {
    private static final String TAG = "YSDK Stat";

    private StatHelper() {
    }

    /**
     * The map keys become the JSON field names that are sent, and params is nested as a JSON
     * object, so a null map sends an empty object. isRealTime only appears in the debug log; every
     * call sends at once.
     */
    public static void reportEventData(final String name, int flag, String msg, int platform, String openId,
                                       Map<String, String> params, long time, boolean isRealTime,
                                       StatConstants.EventType type, String target) {
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("name", name);
        event.put("flag", flag);
        event.put("msg", msg);
        event.put("platform", platform);
        event.put("openid", openId);
        event.put("params", new JSONObject(params == null ? new HashMap<String, String>() : params));
        event.put("time", time);
        event.put("eventType", type.name());
        event.put("target", target);
        Logger.d(TAG, "report " + name + ", realTime " + isRealTime);
        // The request is handed to YSDKServer and the method returns without waiting. name is
        // final so that the anonymous handler can log it.
        YSDKServer.getInstance().doRequest(new YSDKRequest<YSDKResponse>("/stat/event", new JSONObject(event),
                new YSDKResponse(), new HttpResponseHandler<YSDKResponse>() {
                    @Override
                    public void onResponse(YSDKResponse response) {
                        if (response.ret != 0) {
                            Logger.w(TAG, name + " not reported: " + response.msg);
                        }
                    }
                }));
    }

    /**
     * Adds model, os, os version, qimei36 and apn to the params.
     */
    public static void reportApiEventWithDeviceInfo(String name, int flag, String msg, int platform, String openId,
                                                    Map<String, String> params, long time, boolean isRealTime) {
        // The params are copied, so the caller's map is not changed. The device keys are put after
        // the copy, so they overwrite any caller entries with the same names.
        Map<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
        all.put("model", DeviceUtils.getModel());
        all.put("os", String.valueOf(DeviceUtils.getOS()));
        all.put("os_version", DeviceUtils.getSystemVersion());
        all.put("qimei36", DeviceUtils.getQImei36());
        all.put("apn", APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext()));
        // Device-info events always go out with type Default and an empty target.
        reportEventData(name, flag, msg, platform, openId, all, time, isRealTime,
                StatConstants.EventType.Default, "");
    }

    /**
     * Takes platform and open id from the login record.
     */
    public static void reportApiEventWithDeviceInfo(String name, int flag, String msg, Map<String, String> params,
                                                    long time, boolean isRealTime) {
        // getLoginRecord returns a copy, so platform and open id come from one consistent record
        // even if a login runs meanwhile.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        reportApiEventWithDeviceInfo(name, flag, msg, ret.platform, ret.open_id, params, time, isRealTime);
    }

    /**
     * Reports a caught exception as event YSDK_Error; a null msg is replaced by the exception.
     */
    public static void reportStatError(String msg, Exception e) {
        Logger.e(TAG, e);
        Map<String, String> params = new HashMap<String, String>();
        params.put("exception", String.valueOf(e));
        // The event is sent with flag -1 and isRealTime true. The exception's string goes into
        // params and also becomes the message when msg is null.
        reportApiEventWithDeviceInfo("YSDK_Error", -1, msg == null ? String.valueOf(e) : msg, params,
                System.currentTimeMillis(), true);
    }
}
