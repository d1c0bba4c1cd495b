/*
 * Exercises AntiAddictionApi: the game-time clock, the login rules applied to authorization JSON,
 * instructions forwarded to the listener and reported to the backend, the real-name web dialog,
 * the certification and visitor queries, and debug logging. The api is a process-wide instance, so
 * setUp ends any running game, clears visitor state and installs a listener that records each
 * callback as "login:title" or "time:title".
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.ysdk.YSDKTestEnv;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.user.UserApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionApiTest {
    /**
     * Shared by all tests; whatever one test leaves behind carries into the next unless setUp
     * resets it.
     */
    private final AntiAddictionApi api = AntiAddictionApi.getInstance();
    private final List<String> notes = new ArrayList<>();
    private final List<AntiAddictRet> limits = new ArrayList<>();
    /**
     * Every limit result the login rules produce is kept here in order.
     */
    private final LoginAntiAddictCallBack callback = limits::add;

    @Before
    public void setUp() throws Exception {
        YSDKTestEnv.start("{}");
        // Ends a game left running by an earlier test; otherwise setGameStart would return false.
        api.setGameEnd();
        api.setVisitorState(false);
        api.setAntiAddictListener(new AntiAddictListener() {
            @Override
            public void onLoginLimitNotify(AntiAddictRet ret) {
                notes.add("login:" + ret.title);
            }

            @Override
            public void onTimeLimitNotify(AntiAddictRet ret) {
                notes.add("time:" + ret.title);
            }
        });
    }

    /**
     * org.json accepts the unquoted keys and single-quoted strings used in the tests below.
     */
    private static JSONObject auth(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void gameTimerLeavesBackgroundOut() {
        assertTrue(api.setGameStart());
        // A second start while the game is running is refused.
        assertFalse(api.setGameStart());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        api.setGameBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Worked example: 10 s running, then 30 s in background that do not count, giving 10;
        // after resuming and 5 more seconds, 15.
        assertEquals(10, api.getGameDuration());
        api.resetGameStartFromBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        assertEquals(15, api.getGameDuration());
        assertTrue(api.setGameEnd());
    }

    @Test
    public void gameEndWithoutStartFails() {
        assertFalse(api.setGameEnd());
    }

    @Test
    public void loginRulesLimitOnInstructionOrMissingCertification() throws Exception {
        JSONObject instructed = auth("{realNameCertified:true,instruction:{type:1,title:'Stop',msg:'Too late'}}");
        // An instruction object limits login regardless of certification, and its msg becomes the
        // result's content.
        assertTrue(api.checkAntiAddictionLoginRules(instructed, null, callback, false));
        assertEquals("Too late", limits.get(0).content);

        JSONObject certified = auth("{realNameCertified:true}");
        JSONObject uncertified = auth("{realNameCertified:false}");
        // Without an instruction, only an uncertified authorization checked with the last argument
        // true is limited. That limit is TYPE_LOGIN_LIMIT and also reaches the listener, which
        // gives the second note.
        assertFalse(api.checkAntiAddictionLoginRules(certified, null, callback, true));
        assertFalse(api.checkAntiAddictionLoginRules(uncertified, null, callback, false));
        assertTrue(api.checkAntiAddictionLoginRules(uncertified, null, callback, true));
        assertEquals(2, limits.size());
        assertEquals(AntiAddictRet.TYPE_LOGIN_LIMIT, limits.get(1).type);
        assertEquals(Arrays.asList("login:Stop", "login:" + limits.get(1).title), notes);
    }

    @Test
    public void instructionReachesListenerAndItsReportTheBackend() throws Exception {
        AntiAddictRet ret = new AntiAddictRet(AntiAddictRet.TYPE_TIME_LIMIT, "Rest", "Time is up");
        api.antiAddictionInstruct(AntiAddictRet.TYPE_TIME_LIMIT, ret);
        // antiAddictionInstruct with TYPE_TIME_LIMIT reaches onTimeLimitNotify only.
        assertEquals(Arrays.asList("time:Rest"), notes);

        api.reportExecuteInstruction(ret, 1234L);
        // The report reaches the backend asynchronously, so the test waits for the
        // YSDK_ANTI_ADDICTION_EXECUTE event.
        YSDKTestEnv.waitFor(() -> reportParams() != null);
        JSONObject params = reportParams();
        // Params travel as strings: the type as "2" for TYPE_TIME_LIMIT and the execution time as
        // "1234".
        assertEquals("2", params.getString("type"));
        assertEquals("1234", params.getString("execTime"));
    }

    /**
     * Returns the params of the first matching event, or null while none has arrived.
     */
    private static JSONObject reportParams() {
        for (JSONObject event : YSDKTestEnv.server.events()) {
            if ("YSDK_ANTI_ADDICTION_EXECUTE".equals(event.optString("name"))) {
                return event.optJSONObject("params");
            }
        }
        return null;
    }

    @Test
    public void realNameWindowLoadsConfiguredPageAndReportsItsClose() {
        // An array so that the lambda can count close calls.
        int[] closed = {0};
        api.setRegisterWindowCloseListener(() -> closed[0]++);
        api.registerRealName();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(android.R.id.content);
        FloatWindowWebView view = (FloatWindowWebView) content.getChildAt(0);
        // The dialog's content holds the FloatWindowWebView, whose web view loaded the real-name
        // page on the local backend.
        assertEquals("http://127.0.0.1:18601/realname", shadowOf(view.getWebView()).getLastLoadedUrl());

        view.findViewById(Res.id("com_tencent_ysdk_web_close_button")).performClick();
        // The main looper is idled so that any posted close work runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void certificationQueryAnswersLastCheckedAuthorization() throws Exception {
        Boolean[] answer = new Boolean[1];
        api.checkAntiAddictionLoginRules(auth("{realNameCertified:true}"), null, callback, true);
        // The query answers synchronously from the authorization last given to
        // checkAntiAddictionLoginRules: true for certified, then false for "{}", which lacks the
        // field.
        api.queryCertification(c -> answer[0] = c);
        assertTrue(answer[0]);
        api.checkAntiAddictionLoginRules(auth("{}"), null, callback, false);
        api.queryCertification(c -> answer[0] = c);
        assertFalse(answer[0]);
    }

    @Test
    public void visitorStateReadsVisitorAuthorizationAndVisitorLoginUsesGuest() throws Exception {
        api.setVisitorState(true);
        assertTrue(api.isVisitorState());
        // In visitor state the second authorization is the one checked. "{}" has no certification,
        // so login is limited even though the first authorization is certified.
        assertTrue(api.checkAntiAddictionLoginRules(auth("{realNameCertified:true}"), auth("{}"), callback, true));
        api.setVisitorState(false);
        assertFalse(api.isVisitorState());

        // visitorLogin switches visitor state on and logs in as Guest; the login completes
        // asynchronously.
        api.visitorLogin();
        assertTrue(api.isVisitorState());
        YSDKTestEnv.waitFor(() -> UserApi.getInstance().getLoginRecord().flag == 0);
        assertEquals(ePlatform.Guest.val(), UserApi.getInstance().getLoginRecord().platform);
    }

    @Test
    public void logsOnlyWhileEnabled() {
        // Clears earlier log lines so that only this test's messages are filtered.
        ShadowLog.clear();
        api.printLogInDebug("hidden");
        api.setLogEnable(true);
        api.printLogInDebug("shown");
        api.setLogEnable(false);
        api.printLogInDebug("hidden again");
        List<String> seen = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("hidden") || item.msg.contains("shown")) {
                seen.add(item.msg);
            }
        }
        assertEquals(Arrays.asList("shown"), seen);
    }
}
