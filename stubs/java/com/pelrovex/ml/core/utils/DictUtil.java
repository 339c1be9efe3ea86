// Stand-in for the maker's shared library class com.pelrovex.ml.core.utils.DictUtil: parses table cell texts.
package com.pelrovex.ml.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class DictUtil {
    private DictUtil() {
    }

    /** "id:count;id:count" to an ordered map. */
    public static Map<Integer, Long> toIntLongMap(String text) {
        Map<Integer, Long> map = new LinkedHashMap<>();
        for (String pair : text.split(";")) {
            if (!pair.isBlank()) {
                String[] kv = pair.split(":");
                map.merge(Integer.parseInt(kv[0].trim()), Long.parseLong(kv[1].trim()), Long::sum);
            }
        }
        return map;
    }

    public static int[] toIntArray(String separator, String text) {
        return Pattern.compile(Pattern.quote(separator)).splitAsStream(text)
                .mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }
}
