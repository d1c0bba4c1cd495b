/*
 * Declares the anti-addiction operations: the login check, the play timer, listeners for
 * instructions and for the real-name window, visitor state and visitor login, the certification
 * query, execution reports and debug logging.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/** What AntiAddictionApi asks of the anti-addiction module. */
public interface AntiAddictionInterface {

    /**
     * Returns true when a limit applies and the callback has been told of it. With
     * isCheckRealName, an uncertified account is a limit by itself.
     */
    boolean checkAntiAddictionLoginRules(JSONObject authorization, JSONObject visitorAuthorization,
            LoginAntiAddictCallBack callback, boolean isCheckRealName);

    void onRegisterWindowClose();

    /**
     * setGameStart and setGameEnd return false when the timer is already in the requested state.
     */
    boolean setGameStart();

    boolean setGameEnd();

    /**
     * Background time is left out of getGameDuration until resetGameStartFromBackground ends the
     * pause.
     */
    void setGameBackground();

    void resetGameStartFromBackground();

    void reportExecute(AntiAddictRet ret, long execTime);

    void setAntiAddictionListener(AntiAddictListener listener);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    void setLogEnable(boolean enable);

    boolean isVisitorState();

    void setVisitorState(boolean visitorState);

    void visitorLogin();

    void registerRealName();

    void queryCertification(QueryCertificationCallback callback);

    /**
     * Whole seconds of foreground play since setGameStart, or 0 when no game is running.
     */
    int getGameDuration();

    void printLogInDebug(String message);

    void antiAddictionInstruct(int type, AntiAddictRet ret);
}
