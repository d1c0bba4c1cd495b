/*
 * The constructor binds to one FloatWindowWebView for life: it turns on JavaScript, installs a
 * WebViewClient that forwards page starts and finishes, and wires the close and retry buttons.
 * Only one listener is held, the last one registered, and events that arrive before any is
 * registered are dropped. mUrl remembers the last requested URL, so retry can replay it.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Loads pages into a FloatWindowWebView, shows its error page and tells a listener of page starts,
 * page finishes and the close button (close type 1).
 */
public class YSDKWebBrowser {
    private static final String TAG = "YSDK WebBrowser";
    private static final int CLOSE_TYPE_BUTTON = 1;

    public enum BrowserScene {
        FLOAT_MENU
    }

    public interface OnBrowserStateChangeListener {
        void onClose(int type);

        void onPageStart();

        void onPageFinish();
    }

    private final FloatWindowWebView mView;
    private BrowserScene mScene;
    private OnBrowserStateChangeListener mListener;
    private String mUrl;

    /**
     * Package-private, so instances come from YSDKWebBrowserManager, which keeps one per id.
     */
    YSDKWebBrowser(FloatWindowWebView view) {
        mView = view;
        WebView webView = view.getWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a client replaces any earlier one, so a second browser built for the same view
        // takes over its page events.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView v, String url, Bitmap favicon) {
                // The listener field is read on every event, so a listener registered after
                // construction still gets later events.
                if (mListener != null) {
                    mListener.onPageStart();
                }
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                if (mListener != null) {
                    mListener.onPageFinish();
                }
            }
        });
        view.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClose(CLOSE_TYPE_BUTTON);
                }
            }
        });
        // Retry loads the last page again.
        view.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays mUrl, so retry has a page to load only once loadURL has run.
                loadURL(mUrl);
            }
        });
    }

    FloatWindowWebView getView() {
        return mView;
    }

    /**
     * Hides the error page and loads url.
     */
    public void loadURL(String url) {
        // The scene prints as null until setScene is called.
        Logger.d(TAG, mScene + " loadURL " + url);
        // Stored before loading, so the retry button replays this URL even if the load fails.
        mUrl = url;
        // Hidden on every load, retries included; nothing in this class shows the error page on a
        // failed load, only showErrorPage does.
        mView.errorPage.setVisibility(View.GONE);
        mView.getWebView().loadUrl(url);
    }

    /**
     * Covers the page with the error page, with or without its retry button.
     */
    public void showErrorPage(boolean withButton) {
        mView.errorPage.setVisibility(View.VISIBLE);
        // Set on every call, so an earlier call with the button does not carry over into one
        // without it.
        mView.retryButton.setVisibility(withButton ? View.VISIBLE : View.GONE);
    }

    public void setScene(BrowserScene scene) {
        mScene = scene;
    }

    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mListener = listener;
    }
}
