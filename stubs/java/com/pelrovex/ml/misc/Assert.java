// Stand-in for the maker's shared library class com.pelrovex.ml.misc.Assert: emptiness checks (null or blank text counts as empty).
package com.pelrovex.ml.misc;

import org.apache.commons.lang3.StringUtils;

public final class Assert {
    private Assert() {
    }

    public static boolean isNull(Object value) {
        return value == null || value instanceof CharSequence && StringUtils.isBlank((CharSequence) value);
    }

    public static boolean isNotNull(Object value) {
        return !isNull(value);
    }
}
