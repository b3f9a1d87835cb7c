package com.lorvebex.fantasy.webview;

public class StringUtils {
    /**
     * null or "" is empty.
     */
    public static boolean isEmpty(String str) {
        // A string of only spaces is not empty.
        return str == null || str.length() == 0;
    }
}
