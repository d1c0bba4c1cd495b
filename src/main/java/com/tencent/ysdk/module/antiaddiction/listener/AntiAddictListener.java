package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/** The game's receiver of anti-addiction instructions. */
public interface AntiAddictListener {

    /** An instruction that limits logging in. */
    void onLoginLimitNotify(AntiAddictRet ret);

    /** An instruction that limits the time played. */
    void onTimeLimitNotify(AntiAddictRet ret);
}
