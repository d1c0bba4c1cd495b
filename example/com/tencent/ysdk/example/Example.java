/*
 * Runs a Robolectric test that drives the SDK the way a game would. It starts the stub
 * BackendServer with CONFIG, gives SignInService an account and builds an activity. It then calls
 * init and login, shows the floating icon, taps it, opens the menu's second tab and advances the
 * game timer by 90 seconds. Each SDK step is followed by settle, so worker threads and main-looper
 * posts finish before the next step looks for views. Floating views are found through the window
 * manager's shadow rather than the activity's layout, and the window views, last loaded URL,
 * server events and game duration are printed.
 */
package com.tencent.ysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.stubs.BackendServer;
import com.tencent.ysdk.stubs.SignInService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * A game's part, run under Robolectric: start, login, icon, menu, second tab, game timer.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Two-entry icon menu with the switch set to "1"; if this text reaches ConfigManager, the menu
     * array is kept as its JSON text and Config.isSwitchEnabled reads the switch as on.
     */
    private static final String CONFIG = "{\"YSDK_ICON_SWITCH\":\"1\",\"YSDK_ICON_MENU\":["
            + "{\"title\":\"Gifts\",\"jumpUrl\":\"http://127.0.0.1:18601/gifts\",\"iconId\":\"1\",\"ts\":1,\"uniqId\":\"u1\"},"
            + "{\"title\":\"News\",\"jumpUrl\":\"http://127.0.0.1:18601/news\",\"iconId\":\"2\",\"ts\":1,\"uniqId\":\"u2\"}]}";

    public static void main(String[] args) {
        // Lets the test run as a plain program: every failure's stack trace is printed, and the
        // exit code is 0 only when all tests passed.
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void playGame() throws Exception {
        BackendServer server = BackendServer.start(RuntimeEnvironment.getApplication(), CONFIG);
        SignInService.setAccount("open-1", "Player One", "");
        // Points the app's native library directory at a new empty temporary directory before the
        // activity and the SDK start.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                Files.createTempDirectory("lib").toString();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // init must come first, because it sets the activity that config reads and SDK views
        // depend on.
        YSDKSystem.getInstance().init(activity);
        settle();
        UserApi.getInstance().login(ePlatform.QQ);
        settle();

        IconManager.getInstance().showIconWindow(null);
        settle();
        View icon = find(activity, IconView.class);
        // A 10 ms tap at (10,10): down at time 0 and up at time 10 with no move between, delivered
        // straight to the icon view.
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
        // Looked up only after the tap has settled, since the menu is a separate window view added
        // by the tap.
        FloatMenuView menu = find(activity, FloatMenuView.class);
        ViewGroup tabs = menu.findViewById(Res.id("com_tencent_ysdk_icon_float_view_vertical_Item"));
        // Clicks the child at index 1 of the menu's vertical item list, the second tab.
        tabs.getChildAt(1).performClick();
        settle();

        AntiAddictionApi.getInstance().setGameStart();
        // Advances the main looper's clock by 90 s and runs every task posted with a delay inside
        // that span; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));

        for (View view : windowViews(activity)) {
            System.out.println("window view: " + view.getClass().getSimpleName());
        }
        // Searched inside the menu view, so the browser view must be one of its descendants.
        FloatWindowWebView web = menu.findViewById(Res.id("com_tencent_ysdk_icon_web_browser_view"));
        System.out.println("web view loaded: " + shadowOf(web.getWebView()).getLastLoadedUrl());
        for (JSONObject event : server.events()) {
            System.out.println("server event: " + event.optString("name"));
        }
        System.out.println("game duration: " + AntiAddictionApi.getInstance().getGameDuration() + " s");
        server.stop();
    }

    /** Lets the worker threads and the main looper finish what the last step started. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle plus a 20 ms sleep give worker threads about one second to post
        // results, each of which a later idle runs.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<View> windowViews(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // Robolectric's shadow of the window manager records every view added to it, which is
        // where the floating windows land.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        // Returns the first match in window order and throws instead of returning null when there
        // is none.
        for (View view : windowViews(activity)) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName() + " in the window");
    }
}
