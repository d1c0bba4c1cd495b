/*
 * Called by the login rules, after the game listener, only when a limit applies to this login.
 */
package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/** Told of the limit the login rules found for this login. */
public interface LoginAntiAddictCallBack {

    void onLoginLimit(AntiAddictRet limit);
}
