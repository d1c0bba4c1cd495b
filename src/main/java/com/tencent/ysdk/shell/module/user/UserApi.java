/*
 * Lazily created singleton that signs in through SignInService, stores the outcome as the login
 * record and hands out copies of it. login swaps in a whole new record under the instance lock and
 * then notifies the static inner listener. Readers only ever get field-by-field copies taken under
 * the same lock. queryUserInfo looks up the profile for the stored open id and answers on the main
 * thread.
 */
package com.tencent.ysdk.shell.module.user;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.stubs.SignInService;

/**
 * Logs in through the platforms' sign-in, keeps the login record and answers profile queries.
 */
public class UserApi {
    private static final String TAG = "YSDK User";

    /**
     * volatile is what lets the double-checked creation in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile UserApi instance;
    /**
     * This field is static and set without locking; login reads it once into a local, so a
     * concurrent reset cannot null it between the check and the call.
     */
    private static UserInnerLoginListener sInnerLoginListener;

    private UserLoginRet mLoginRecord = new UserLoginRet();

    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }
        return instance;
    }

    public static void setUserInnerLoginListener(UserInnerLoginListener listener) {
        sInnerLoginListener = listener;
    }

    /**
     * flag stays non-zero until a login succeeds.
     */
    public synchronized UserLoginRet getLoginRecord() {
        // Each call returns a new object, so callers may change it without touching the stored
        // record.
        UserLoginRet copy = new UserLoginRet();
        getLoginRecord(copy);
        return copy;
    }

    /**
     * The lock is the same one login takes for its swap, so all five fields come from a single
     * record.
     */
    public synchronized void getLoginRecord(UserLoginRet out) {
        out.ret = mLoginRecord.ret;
        out.flag = mLoginRecord.flag;
        out.platform = mLoginRecord.platform;
        out.open_id = mLoginRecord.open_id;
        out.reg_channel = mLoginRecord.reg_channel;
    }

    /**
     * Signs in on the platform; a failed sign-in leaves a record with ret and flag -1. The inner
     * listener hears the result either way.
     */
    public void login(ePlatform platform) {
        String openId = SignInService.login();
        UserLoginRet ret = new UserLoginRet();
        if (openId != null) {
            ret.ret = 0;
            ret.flag = 0;
            ret.platform = platform.val();
            ret.open_id = openId;
            ret.reg_channel = YSDKSystem.getInstance().getChannelId();
        }
        Logger.d(TAG, "login " + platform + ": " + ret.flag);
        synchronized (this) {
            // The record is replaced whole rather than edited, so a reader holding the lock sees
            // either the old record or the new one, never a mix.
            mLoginRecord = ret;
        }
        UserInnerLoginListener listener = sInnerLoginListener;
        if (listener != null) {
            // The listener runs outside the lock, on the calling thread, and receives a copy.
            listener.OnLoginNotify(getLoginRecord());
        }
    }

    /**
     * Answers, on the main thread, the profile of the signed-in account (info_type 1), or ret -1
     * when there is none.
     */
    public void queryUserInfo(ePlatform platform, final UserRelationListener listener) {
        Logger.d(TAG, "queryUserInfo " + platform);
        final UserRelationRet ret = new UserRelationRet();
        // The profile lookup runs on the calling thread; only the listener call is posted to the
        // main looper.
        PersonInfo info = SignInService.profile(getLoginRecord().open_id);
        if (info != null) {
            ret.ret = 0;
            ret.info_type = 1;
            ret.persons.add(info);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnRelationNotify(ret);
            }
        });
    }
}
