/*
 * Generic over the response type, so a handler receives the same subclass instance its request was
 * built with.
 */
package com.tencent.ysdk.shell.framework.request;

/**
 * Gets the response of a request on the main thread.
 */
public interface HttpResponseHandler<T extends YSDKResponse> {
    void onResponse(T response);
}
