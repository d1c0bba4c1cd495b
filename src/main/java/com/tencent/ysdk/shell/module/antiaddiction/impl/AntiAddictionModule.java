/*
 * Holds one session's anti-addiction state: which authorization to use (visitor or normal),
 * whether the account is real-name certified, and a pause-aware play timer.
 * checkAntiAddictionLoginRules reads the authorization and sets certified for queryCertification.
 * It turns a server instruction, or a missing certification, into an AntiAddictRet that goes first
 * to the game's listener through antiAddictionInstruct and then to the login callback.
 * registerRealName shows a full-screen web dialog, and every way of closing it reaches the
 * window-close listener. The timer methods share startTime, backgroundTime and backgroundTotal
 * under the object lock, and the background, resume and duration calls only take effect after
 * setGameStart.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.Window;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.DialogUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The anti-addiction module: game timer (SystemClock.elapsedRealtime, background time left out),
 * login rules, instructions to the game's listener, the real-name page and visitor login.
 * <p>
 * Authorization JSON read by the login rules: {@code "realNameCertified"} (boolean, absent = false) and
 * an optional {@code "instruction"} object with {@code "type"} ({@link AntiAddictRet#TYPE_LOGIN_LIMIT}
 * or {@link AntiAddictRet#TYPE_TIME_LIMIT}, absent = login limit), {@code "title"} and {@code "msg"}.
 * A missing authorization counts as an uncertified one without instruction.
 */
public class AntiAddictionModule implements Module, AntiAddictionInterface {

    /**
     * Config key for the real-name page address; when it is unset, an empty URL is loaded.
     */
    private static final String REGISTER_URL_KEY = "YSDK_ANTI_ADDICTION_REGISTER_URL";
    /**
     * Id passed to YSDKWebBrowserManager.getInstance together with the dialog's web view.
     */
    private static final int REAL_NAME_BROWSER_ID = 2;

    /**
     * Listeners and flags are volatile, so a value set on one thread is seen on others without
     * locking. The timer fields rely on the synchronized methods instead.
     */
    private volatile AntiAddictListener antiAddictListener;
    private volatile AntiRegisterWindowCloseListener windowCloseListener;
    private volatile boolean logEnable = false;
    private volatile boolean visitorState = false;
    private volatile boolean certified = false;

    // elapsedRealtime values; -1 = not running / not in background
    private long startTime = -1;
    private long backgroundTime = -1;
    /**
     * Milliseconds of finished background spells since setGameStart; this is subtracted from the
     * running time.
     */
    private long backgroundTotal = 0;

    @Override
    public boolean checkAntiAddictionLoginRules(JSONObject authorization, JSONObject visitorAuthorization,
            LoginAntiAddictCallBack callback, boolean isCheckRealName) {
        // Visitor state selects the visitor's authorization, which is why visitorLogin sets it
        // before logging in.
        JSONObject auth = visitorState ? visitorAuthorization : authorization;
        if (auth == null) {
            auth = new JSONObject();
        }
        // certified is overwritten on every check, so queryCertification reports the last checked
        // account, and false before any check.
        certified = auth.optBoolean("realNameCertified", false);
        JSONObject instruction = auth.optJSONObject("instruction");
        AntiAddictRet limit = null;
        if (instruction != null) {
            // A server instruction wins over the local real-name rule. A missing type counts as a
            // login limit, and a missing title or msg becomes empty text through optString.
            limit = new AntiAddictRet(instruction.optInt("type", AntiAddictRet.TYPE_LOGIN_LIMIT),
                    instruction.optString("title"), instruction.optString("msg"));
        } else if (isCheckRealName && !certified) {
            limit = new AntiAddictRet(AntiAddictRet.TYPE_LOGIN_LIMIT, "实名认证",
                    "Please complete real-name registration before playing.");
        }
        printLogInDebug("login rules: certified=" + certified + ", limit=" + (limit != null));
        if (limit == null) {
            // false means no limit, and neither the listener nor the callback hears anything.
            return false;
        }
        // The game listener hears first, then the login callback, and both get the same object.
        // With no listener set, only the callback hears it.
        antiAddictionInstruct(limit.type, limit);
        callback.onLoginLimit(limit);
        return true;
    }

    @Override
    public void onRegisterWindowClose() {
        // The listener is read once into a local, so a concurrent setRegisterWindowClose cannot
        // null it between the check and the call.
        AntiRegisterWindowCloseListener listener = windowCloseListener;
        if (listener != null) {
            listener.onWindowClose();
        } else {
            printLogInDebug("register window closed, no listener");
        }
    }

    @Override
    public synchronized boolean setGameStart() {
        // A second start while running is refused and keeps the first start time, so repeated
        // calls do not restart the count.
        if (startTime >= 0) {
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        // Any background state left over from an earlier run is cleared.
        backgroundTime = -1;
        backgroundTotal = 0;
        return true;
    }

    @Override
    public synchronized boolean setGameEnd() {
        if (startTime < 0) {
            return false;
        }
        // backgroundTime and backgroundTotal are left as they are. The next setGameStart resets
        // them, and getGameDuration returns 0 in the meantime.
        startTime = -1;
        return true;
    }

    @Override
    public synchronized void setGameBackground() {
        // Ignored when no game is running or a background spell is already open, so only the first
        // call of a spell sets the time.
        if (startTime >= 0 && backgroundTime < 0) {
            backgroundTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void resetGameStartFromBackground() {
        if (backgroundTime >= 0) {
            // Example: backgrounded at 100000 ms and resumed at 130000 ms adds 30000 to
            // backgroundTotal.
            backgroundTotal += SystemClock.elapsedRealtime() - backgroundTime;
            backgroundTime = -1;
        }
    }

    @Override
    public synchronized int getGameDuration() {
        if (startTime < 0) {
            return 0;
        }
        // While in background, the clock is frozen at backgroundTime, so the duration does not
        // grow until resume.
        long end = backgroundTime >= 0 ? backgroundTime : SystemClock.elapsedRealtime();
        // Example: start 10000, now 200000 and backgroundTotal 30000 give (200000 - 10000 - 30000)
        // / 1000 = 160 seconds; leftover milliseconds are dropped.
        return (int) ((end - startTime - backgroundTotal) / 1000);
    }

    @Override
    public void reportExecute(AntiAddictRet ret, long execTime) {
        // The login record supplies platform and open_id for the event, and the instruction's
        // type, title and execTime go into its params.
        UserLoginRet login = UserApi.getInstance().getLoginRecord();
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(ret.type));
        params.put("title", ret.title);
        params.put("execTime", String.valueOf(execTime));
        // Sent with flag 0, the current wall-clock time and the true flag, matching the icon
        // module's stat reports.
        StatHelper.reportEventData("YSDK_ANTI_ADDICTION_EXECUTE", 0, "anti-addiction instruction executed",
                login.platform, login.open_id, params, System.currentTimeMillis(), true,
                StatConstants.EventType.Default, "");
    }

    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        windowCloseListener = listener;
    }

    @Override
    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    @Override
    public boolean isVisitorState() {
        return visitorState;
    }

    @Override
    public void setVisitorState(boolean visitorState) {
        this.visitorState = visitorState;
    }

    @Override
    public void visitorLogin() {
        // Visitor state is set before login, so the next login check reads visitorAuthorization.
        setVisitorState(true);
        UserApi.getInstance().login(ePlatform.Guest);
    }

    @Override
    public void registerRealName() {
        // YSDKSystem's current activity both hosts the dialog and provides the UI thread; the URL
        // is read on the calling thread.
        final Activity activity = YSDKSystem.getInstance().getActivity();
        final String url = Config.readConfig(REGISTER_URL_KEY, "");
        printLogInDebug("registerRealName " + url);
        // The dialog and web view are built inside runOnUiThread because views must be created on
        // the UI thread.
        activity.runOnUiThread(() -> {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            FloatWindowWebView webView = new FloatWindowWebView(activity);
            dialog.setContentView(webView);
            // back key and close button both end here
            dialog.setOnDismissListener(d -> onRegisterWindowClose());
            YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(REAL_NAME_BROWSER_ID, webView);
            browser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
                @Override
                public void onClose(int type) {
                    // Closing from the page dismisses the dialog, which fires the dismiss listener
                    // and so onRegisterWindowClose.
                    dialog.dismiss();
                }

                @Override
                public void onPageStart() {
                    printLogInDebug("real-name page loading");
                }

                @Override
                public void onPageFinish() {
                    printLogInDebug("real-name page loaded");
                }
            });
            browser.loadURL(url);
            // showSelf skips the dialog when the activity is finishing; the layout call below
            // still runs.
            DialogUtils.showSelf(dialog);
            // Sizing the window after show makes the dialog fill the screen instead of keeping its
            // default wrap-content size.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        });
    }

    @Override
    public void queryCertification(QueryCertificationCallback callback) {
        // Answers synchronously with the result of the last login check.
        callback.onQueryCertification(certified);
    }

    @Override
    public void printLogInDebug(String message) {
        // Debug lines are dropped unless setLogEnable(true) has been called.
        if (logEnable) {
            Logger.d(AntiAddictionApi.LOG_TAG, message);
        }
    }

    @Override
    public void antiAddictionInstruct(int type, AntiAddictRet ret) {
        AntiAddictListener listener = antiAddictListener;
        if (listener == null) {
            // With no listener, the instruction is logged as dropped and is not kept for a
            // listener set later.
            Logger.w(AntiAddictionApi.LOG_TAG, "instruction dropped, no listener");
        } else if (type == AntiAddictRet.TYPE_LOGIN_LIMIT) {
            listener.onLoginLimitNotify(ret);
        } else if (type == AntiAddictRet.TYPE_TIME_LIMIT) {
            listener.onTimeLimitNotify(ret);
        } else {
            // Types other than login limit and time limit reach no listener callback.
            Logger.w(AntiAddictionApi.LOG_TAG, "unknown instruction type " + type);
        }
    }
}
