/*
 * Joins a query string onto a URL and percent-encodes text as UTF-8.
 */
package com.tencent.ysdk.shell.libware.util;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.net.URLEncoder;

public class YSDKURLUtils {

    /**
     * Appends the parameters to the URL after '?', or after '&' when it has a query already. An
     * empty or null URL is handed back unchanged.
     */
    public static String marge(String url, String params) {
        if (YSDKTextUtils.ckIsEmpty(params) || YSDKTextUtils.ckIsEmpty(url)) {
            return url;
        }
        // Only the presence of '?' decides the joiner: "a?x=1" with "y=2" gives "a?x=1&y=2", and
        // "a" with "y=2" gives "a?y=2".
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    public static String encode(String text) {
        try {
            // URLEncoder turns spaces into '+'. A null text or any other failure is logged and
            // yields an empty string.
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            Logger.e("YSDKURLUtils", e);
            return "";
        }
    }
}
