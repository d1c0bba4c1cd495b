/*
 * Brings the SDK up the way a game does, against a local backend that records the config pulls and
 * stat events it receives. Every test calls start first, because it resets the static server, the
 * native library folder and the account that the other helpers read. login and the tests' own
 * waits go through waitFor, which runs the Robolectric main looper while polling.
 */
package com.tencent.ysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.stubs.BackendServer;
import com.tencent.ysdk.stubs.SignInService;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK as a game does, against the backend stand-in on loopback.
 */
public final class YSDKTestEnv {
    /**
     * This is replaced on each start, so count and the tests see only the current run's events.
     */
    public static BackendServer server;
    /** The game's native library folder, as an installed app has it. */
    public static File nativeLibDir;

    /**
     * (Re)starts the backend with this config, sets an account, builds an activity, calls init and
     * waits until the startup pull's response is handled.
     */
    public static Activity start(String cloudConfig) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = BackendServer.start(RuntimeEnvironment.getApplication(), cloudConfig);
        SignInService.setAccount("open-1", "Player One", "");
        nativeLibDir = Files.createTempDirectory("lib").toFile();
        // The app is pointed at a fresh empty folder, so a test can drop a library file there for
        // the SDK to find.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = nativeLibDir.getPath();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().init(activity);
        // init sends one startup pull, and its YSDK_Switch_Receive report marks that the response
        // was handled.
        waitFor(() -> count("YSDK_Switch_Receive") == 1);
        return activity;
    }

    /** Logs in on QQ and waits until the pull after the login is answered. */
    public static void login() {
        // Counting before the login lets the wait tell the pull this login causes apart from
        // earlier ones.
        int received = count("YSDK_Switch_Receive");
        UserApi.getInstance().login(ePlatform.QQ);
        waitFor(() -> UserApi.getInstance().getLoginRecord().flag == 0 && count("YSDK_Switch_Receive") > received);
    }

    /** The number of stat events of that name the backend got. */
    public static int count(String eventName) {
        int n = 0;
        for (JSONObject event : server.events()) {
            n += eventName.equals(event.optString("name")) ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Under Robolectric, posted main-thread work runs only when the looper is idled, so
            // each poll runs it first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // poll still passes.
            assertTrue("condition not reached in 5 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
