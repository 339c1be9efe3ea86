// Stand-in for the maker's shared library class com.pelrovex.ml.core.utils.Regex: text format checks.
package com.pelrovex.ml.core.utils;

import java.util.regex.Pattern;

public final class Regex {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private Regex() {
    }

    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }
}
