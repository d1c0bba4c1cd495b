/*
 * Each handler adds the parsed body to its list while holding the server's lock. pulls() and
 * events() return copies taken under that same lock, so tests can poll them while requests are
 * still arriving. A request that is not a POST, or whose body is not JSON, gets status 400 and an
 * empty JSON object.
 */
package com.tencent.ysdk.stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the SDK's backend server (cloud config and stat collection), which is not part of
 * this project: a loopback HTTP server on the port of YSDK_SERVER_URL. A POST to /config/pull
 * answers {"ret":0,"flag":0,"msg":"ok","configInfo":<the config text given at start>}; a POST to
 * /stat/event records the event, prints it on one line and answers {"ret":0,"msg":"ok"}.
 */
public final class BackendServer {
    private final HttpServer mServer;
    private final String mConfigText;
    private final List<JSONObject> mPulls = new ArrayList<JSONObject>();
    private final List<JSONObject> mEvents = new ArrayList<JSONObject>();

    private BackendServer(int port, String configText) throws IOException {
        mConfigText = configText;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/config/pull", exchange -> handle(exchange, mPulls, false));
        mServer.createContext("/stat/event", exchange -> handle(exchange, mEvents, true));
        mServer.start();
    }

    /**
     * Listens on the port of YSDK_SERVER_URL in the context's assets file ysdkconf.ini.
     */
    public static BackendServer start(Context context, String configText) {
        try (InputStream in = context.getAssets().open("ysdkconf.ini")) {
            Properties config = new Properties();
            config.load(in);
            return new BackendServer(new URL(config.getProperty("YSDK_SERVER_URL")).getPort(), configText);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized List<JSONObject> pulls() {
        return new ArrayList<JSONObject>(mPulls);
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<JSONObject>(mEvents);
    }

    private void handle(HttpExchange exchange, List<JSONObject> received, boolean print) throws IOException {
        int status = 200;
        JSONObject answer = new JSONObject();
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("not a POST");
            }
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8));
            synchronized (this) {
                received.add(body);
            }
            if (print) {
                System.out.println("BackendServer event " + body);
            } else {
                answer.put("flag", 0).put("configInfo", mConfigText);
            }
            answer.put("ret", 0).put("msg", "ok");
        } catch (Exception e) {
            status = 400;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
