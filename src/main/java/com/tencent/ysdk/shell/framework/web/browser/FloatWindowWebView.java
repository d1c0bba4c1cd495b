/*
 * Inflates its layout into itself and keeps the four child views found by id. YSDKWebBrowser, in
 * the same package, reads the package-private fields to wire the clicks and toggle the error page.
 * If the layout lacks one of the ids, findViewById gives null and the first use of that field
 * throws.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * The SDK's in-window browser view: a WebView, a close button and an error page with a retry
 * button. YSDKWebBrowser drives it.
 */
public class FloatWindowWebView extends FrameLayout {
    private static final String UI_LAYOUT_WEB_VIEW = "com_tencent_ysdk_float_window_web_view";

    private final WebView mWebView;
    final View closeButton;
    final View errorPage;
    final View retryButton;

    public FloatWindowWebView(Context context) {
        this(context, null);
    }

    public FloatWindowWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated views as children of this FrameLayout.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_WEB_VIEW), this);
        mWebView = findViewById(Res.id("com_tencent_ysdk_web_view"));
        closeButton = findViewById(Res.id("com_tencent_ysdk_web_close_button"));
        errorPage = findViewById(Res.id("com_tencent_ysdk_web_error_page"));
        retryButton = findViewById(Res.id("com_tencent_ysdk_web_error_retry"));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void hideCloseButton() {
        closeButton.setVisibility(GONE);
    }

    /**
     * Takes the views out and frees the WebView; the view is not used after this.
     */
    public void removeView() {
        // The WebView is detached from this layout before destroy is called on it, and getWebView
        // still returns the destroyed instance afterwards.
        removeAllViews();
        mWebView.destroy();
    }
}
