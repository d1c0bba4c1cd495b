/*
 * YSDKServer calls parse on a JSON answer and fail on any error; subclasses can override parse to
 * read further fields.
 */
package com.tencent.ysdk.shell.framework.request;

import org.json.JSONObject;

/**
 * The server's answer: ret 0 on success; a failed connection leaves ret -1 and the reason in msg.
 */
public class YSDKResponse {
    public int ret = -1;
    public int flag = -1;
    public String msg = "";

    /**
     * Reads the fields from the server's JSON answer.
     */
    protected void parse(JSONObject json) {
        ret = json.optInt("ret", -1);
        // A missing flag copies ret: {"ret":0} gives flag 0, and an empty object gives -1 for
        // both.
        flag = json.optInt("flag", ret);
        msg = json.optString("msg");
    }

    void fail(String reason) {
        ret = -1;
        flag = -1;
        msg = reason;
    }
}
