/*
 * A mutable login result whose fields start in a not-signed-in state: ret and flag are -1,
 * platform is the None code 0, and both ids are empty strings.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * The result of a login: ret and flag are 0 once the account is signed in.
 */
public class UserLoginRet {
    public int ret = -1;
    public int flag = -1;
    public int platform = ePlatform.None.val();
    public String open_id = "";
    public String reg_channel = "";

    /**
     * The channel the account signed in through.
     */
    public String getRegChannel() {
        return reg_channel;
    }
}
