/*
 * Thin static wrappers over android.util.Log. The one-argument forms use the fixed tag; the
 * two-argument forms take the caller's tag and turn any object into text before logging at debug,
 * error or warning level.
 */
package com.tencent.ysdk.shell.libware.file;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag unless a tag is given.
 */
public class Logger {
    private static final String DEFAULT_TAG = "YSDK";

    public static void d(String msg) {
        Log.d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, Object msg) {
        // String.valueOf turns a null msg into the text null instead of throwing.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(DEFAULT_TAG, msg);
    }

    /**
     * A Throwable is logged with its stack trace.
     */
    public static void e(String tag, Object msg) {
        if (msg instanceof Throwable) {
            // The Throwable is passed as the third argument, so Log appends its stack trace after
            // the message.
            Log.e(tag, ((Throwable) msg).getMessage(), (Throwable) msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
