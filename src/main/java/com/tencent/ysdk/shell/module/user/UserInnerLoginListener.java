/*
 * UserApi.login calls this after every attempt, success or failure, passing a copy of the record.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Told of every login, inside the SDK.
 */
public interface UserInnerLoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
