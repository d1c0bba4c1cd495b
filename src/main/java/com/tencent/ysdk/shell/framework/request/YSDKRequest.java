/*
 * An immutable carrier that YSDKServer reads through the package-private getters. The response
 * object passed in is the one that gets filled and handed back, so each request needs its own
 * response instance.
 */
package com.tencent.ysdk.shell.framework.request;

import org.json.JSONObject;

/**
 * A POST of a JSON body to a path of the SDK's server; the response object is filled from the
 * answer and handed to the handler.
 */
public class YSDKRequest<T extends YSDKResponse> {
    private final String mPath;
    private final JSONObject mBody;
    private final T mResponse;
    private final HttpResponseHandler<T> mHandler;

    public YSDKRequest(String path, JSONObject body, T response, HttpResponseHandler<T> handler) {
        mPath = path;
        mBody = body;
        mResponse = response;
        mHandler = handler;
    }

    String getPath() {
        return mPath;
    }

    String getBody() {
        // The body is serialised when the worker thread sends it, not at construction, so changes
        // made to the JSONObject before then are sent.
        return mBody.toString();
    }

    T getResponse() {
        return mResponse;
    }

    HttpResponseHandler<T> getHandler() {
        return mHandler;
    }
}
