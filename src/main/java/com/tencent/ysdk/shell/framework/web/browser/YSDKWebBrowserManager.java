/*
 * A static SparseArray caches one browser per int id, and asking with a different view instance
 * replaces the cached one. For example, id 1 with view A, then A again, gives the same browser; id
 * 1 with view B then gives a new one.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.util.SparseArray;

/**
 * Hands out one YSDKWebBrowser per id, bound to the given view; a new view gets a new browser.
 */
public class YSDKWebBrowserManager {
    private static final SparseArray<YSDKWebBrowser> sBrowsers = new SparseArray<YSDKWebBrowser>();

    /**
     * Static and synchronized, so two threads asking for the same id never build two browsers at
     * once.
     */
    public static synchronized YSDKWebBrowser getInstance(int id, FloatWindowWebView view) {
        YSDKWebBrowser browser = sBrowsers.get(id);
        if (browser == null || browser.getView() != view) {
            browser = new YSDKWebBrowser(view);
            sBrowsers.put(id, browser);
        }
        return browser;
    }
}
