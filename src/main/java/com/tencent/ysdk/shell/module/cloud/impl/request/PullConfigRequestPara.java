/*
 * Plain holder that the caller fills field by field before building a PullConfigRequest, which
 * calls toJson for the request body. toJson is package-private, so only classes in this package
 * can build the body.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What a config pull tells the server: the game, the scene (0 startup, 1 after login), device
 * and version details or the account.
 */
public class PullConfigRequestPara {
    public String appid;
    public int scene;
    public String soMd5;
    public String channel;
    public String productModel;
    public String qimei;
    public String qimei36;
    public String os;
    public String osVersion;
    public String sdkVersion;
    public String appVersionName;
    public int appVersionCode;
    public String apn;
    public String openid;
    public int platform;
    public String regChannel;

    /**
     * Unset text fields are sent as JSON null.
     */
    JSONObject toJson() {
        // All sixteen keys go into a map first, and the JSONObject map constructor then builds the
        // object from it.
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("appid", appid);
        body.put("scene", scene);
        body.put("soMd5", soMd5);
        body.put("channel", channel);
        body.put("productModel", productModel);
        body.put("qimei", qimei);
        body.put("qimei36", qimei36);
        body.put("os", os);
        body.put("osVersion", osVersion);
        body.put("sdkVersion", sdkVersion);
        body.put("appVersionName", appVersionName);
        // Unset int fields such as scene, appVersionCode and platform are sent as 0, not null.
        body.put("appVersionCode", appVersionCode);
        body.put("apn", apn);
        body.put("openid", openid);
        body.put("platform", platform);
        body.put("regChannel", regChannel);
        return new JSONObject(body);
    }
}
