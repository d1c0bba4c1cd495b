/*
 * Parses a decimal long after trimming blanks, falling back to the given default.
 */
package com.tencent.ysdk.shell.libware.util;

public class CommonUtils {

    /**
     * Returns def when the text is null or not a number.
     */
    public static long parseLong(String text, long def) {
        try {
            // A null text fails at trim and a non-number fails in parseLong; both return def. For
            // example, " 42 " gives 42 and "4.2" gives def.
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
