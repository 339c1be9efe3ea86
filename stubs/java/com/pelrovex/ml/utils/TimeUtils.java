// Stand-in for the maker's shared library class com.pelrovex.ml.utils.TimeUtils: shared date formats and zone offset.
package com.pelrovex.ml.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public final class TimeUtils {
    public static final DateTimeFormatter YYYY_MM_DD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final ZoneOffset ZONE_OFFSET = ZoneId.systemDefault().getRules().getOffset(Instant.now());

    private TimeUtils() {
    }
}
