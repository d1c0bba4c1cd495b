/*
 * doRequest reads the base URL on the caller's thread. On a YSDKThreadManager thread it then POSTs
 * the body as UTF-8 JSON, parses the answer into the request's response and posts the handler call
 * to the main looper. Every path, whether success, a non-JSON answer, an HTTP error status or any
 * other exception, ends in exactly one onResponse call on the main thread. The singleton holds no
 * state, so concurrent requests share nothing beyond the config read.
 */
package com.tencent.ysdk.shell.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends requests to the server at YSDK_SERVER_URL on a worker thread and answers their handlers
 * on the main thread.
 */
public class YSDKServer {
    private static final String TAG = "YSDK Server";
    private static final int TIMEOUT_MS = 10000;

    private static volatile YSDKServer instance;

    public static YSDKServer getInstance() {
        if (instance == null) {
            synchronized (YSDKServer.class) {
                if (instance == null) {
                    instance = new YSDKServer();
                }
            }
        }
        return instance;
    }

    /**
     * The URL is read now, on the caller's thread.
     */
    public <T extends YSDKResponse> void doRequest(final YSDKRequest<T> request) {
        // The path is appended as it stands. With YSDKServer unset, only the path is left, which
        // new URL rejects inside the worker's try, so the handler gets ret -1.
        final String url = Config.readConfig("YSDK_SERVER_URL", "") + request.getPath();
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                // The request's own response instance is filled in place and handed to the
                // handler.
                final T response = request.getResponse();
                try {
                    response.parse(new JSONObject(post(url, request.getBody())));
                } catch (Exception e) {
                    Logger.e(TAG, "request " + url + " failed: " + e);
                    // fail sets ret and flag back to -1 and overwrites msg, even if a subclass
                    // parse had set fields before throwing.
                    response.fail(String.valueOf(e));
                }
                // Posted from the worker, so the handler runs on the main thread only after the
                // network call and parsing are done.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        request.getHandler().onResponse(response);
                    }
                });
            }
        });
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 s; a timeout throws and doRequest turns it
            // into fail.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the output stream completes the body before the answer is read; for a status
            // of 400 or more, getInputStream throws.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays intact.
            return answer.toString("UTF-8");
        } finally {
            // disconnect runs after success and failure alike.
            connection.disconnect();
        }
    }
}
