/*
 * Drives CloudSettingsManager against the local backend and checks what a pull sends, how its
 * answer lands in Config, and which stat events record each pull. YSDKTestEnv.start already
 * performs one startup pull, so the counts and pull indices include that pull.
 */
package com.tencent.ysdk.shell.module.cloud.impl;

import static com.tencent.ysdk.YSDKTestEnv.count;
import static com.tencent.ysdk.YSDKTestEnv.server;
import static com.tencent.ysdk.YSDKTestEnv.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.tencent.ysdk.YSDKTestEnv;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.config.ConfigManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSettingsManagerTest {
    private final CloudSettingsManager manager = CloudSettingsManager.getInstance();

    /**
     * Events are scanned in the order the backend holds them, so the last YSDK_Switch_Receive
     * wins.
     */
    private static JSONObject lastReceive() {
        JSONObject last = null;
        for (JSONObject event : server.events()) {
            last = "YSDK_Switch_Receive".equals(event.optString("name")) ? event : last;
        }
        return last;
    }

    @Test
    public void startupPullSendsDeviceAndLibraryAndAppliesConfig() throws Exception {
        YSDKTestEnv.start("{\"YSDK_ICON_SWITCH\":\"1\",\"TABS\":[1,2]}");
        // The file is written after start, so the startup pull finds no library and sends an empty
        // soMd5, while the next pull digests this file.
        Files.write(new File(YSDKTestEnv.nativeLibDir, System.mapLibraryName("YSDK")).toPath(), "abc".getBytes());
        manager.pullCloudSettings(0);
        // Each pull produces one request, one receive and one YSDK_CLOUD event, so two of each
        // means both pulls finished.
        waitFor(() -> count("YSDK_Switch_Receive") == 2 && count("YSDK_Switch_Request") == 2
                && count("YSDK_CLOUD") == 2);

        List<JSONObject> pulls = server.pulls();
        assertEquals("", pulls.get(0).getString("soMd5"));
        JSONObject pull = pulls.get(1);
        assertEquals("1000000", pull.getString("appid"));
        assertEquals(0, pull.getInt("scene"));
        // This is the digest expected for the three bytes written above.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", pull.getString("soMd5"));
        assertEquals("00000000", pull.getString("channel"));
        assertEquals(Build.MODEL, pull.getString("productModel"));
        assertEquals(DeviceUtils.getQImei36(), pull.getString("qimei36"));
        assertEquals(true, Config.isSwitchEnabled("YSDK_ICON_SWITCH", false));
        // A JSON array in the config is read back as its compact string.
        assertEquals("[1,2]", Config.readConfig("TABS", ""));
        JSONObject params = lastReceive().getJSONObject("params");
        assertEquals("0", params.getString("request_status"));
        // request_status "0" is the successful case, against "-1" below; icon_switch_status
        // mirrors the switch value just applied.
        assertEquals("1", params.getString("icon_switch_status"));
    }

    @Test
    public void pullsAgainOnlyAfterLogin() throws Exception {
        YSDKTestEnv.start("{}");
        // Scene 1 sends nothing before a login; the pull happens once the login completes, so
        // exactly two pulls exist afterwards.
        manager.pullCloudSettings(1);
        YSDKTestEnv.login();

        List<JSONObject> pulls = server.pulls();
        assertEquals(2, pulls.size());
        assertEquals(1, pulls.get(1).getInt("scene"));
        assertEquals("open-1", pulls.get(1).getString("openid"));
        assertEquals(1, pulls.get(1).getInt("platform"));
    }

    @Test
    public void serverDownIsReportedAsFailure() throws Exception {
        YSDKTestEnv.start("{}");
        // Binding port 0 and then closing the socket yields a loopback port that nobody listens
        // on.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The pull goes to a port nobody listens on; the reports after it go to the server again.
        ConfigManager.getInstance().parseCloudConf(
                "{\"YSDK_SERVER_URL\":\"http://127.0.0.1:" + closed.getLocalPort() + "\"}");
        manager.pullCloudSettings(0);
        ConfigManager.getInstance().parseCloudConf("{}");
        waitFor(() -> count("YSDK_Switch_Receive") == 2);

        JSONObject receive = lastReceive();
        // The unreachable server gives flag -1 and request_status "-1", and the backend still saw
        // only the startup pull.
        assertEquals(-1, receive.getInt("flag"));
        assertEquals("-1", receive.getJSONObject("params").getString("request_status"));
        assertEquals(1, server.pulls().size());
    }
}
