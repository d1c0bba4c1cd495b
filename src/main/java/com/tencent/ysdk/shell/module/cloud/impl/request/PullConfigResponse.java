/*
 * Parses a config pull reply: the base class reads the common ret, flag and msg fields, then
 * configInfo is copied out as raw text for the caller to parse.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import com.tencent.ysdk.shell.framework.request.YSDKResponse;

import org.json.JSONObject;

/**
 * The answer to a config pull; mConfigInfo is the config text, a JSON object of key to value.
 */
public class PullConfigResponse extends YSDKResponse {
    public String mConfigInfo = "";

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // optString returns an empty string when configInfo is missing, so mConfigInfo is never
        // null after parse.
        mConfigInfo = json.optString("configInfo");
    }

    @Override
    public String toString() {
        return "PullConfigResponse{ret=" + ret + ", flag=" + flag + ", msg=" + msg
                + ", configInfo=" + mConfigInfo + "}";
    }
}
