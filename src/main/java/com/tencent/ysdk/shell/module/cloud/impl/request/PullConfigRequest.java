/*
 * Sets up a config pull: the parameters become the JSON body, and a fresh PullConfigResponse
 * receives the reply for the handler.
 */
package com.tencent.ysdk.shell.module.cloud.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKRequest;

/**
 * The config pull, sent to path /config/pull.
 */
public class PullConfigRequest extends YSDKRequest<PullConfigResponse> {
    public PullConfigRequest(PullConfigRequestPara para, HttpResponseHandler<PullConfigResponse> handler) {
        super("/config/pull", para.toJson(), new PullConfigResponse(), handler);
    }
}
