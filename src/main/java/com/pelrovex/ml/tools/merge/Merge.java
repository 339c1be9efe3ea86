/*
 * Keeps a per-thread log buffer for a merge run: begin or reset clears it, append adds a line, and
 * end returns the text without clearing it.
 */
package com.pelrovex.ml.tools.merge;

public abstract class Merge {

    private static final ThreadLocal<StringBuilder> APPENDER = ThreadLocal.withInitial(StringBuilder::new);

    public static void begin() {
        APPENDER.get().setLength(0);
    }

    public static void append(String logs) {
        APPENDER.get().append(logs).append("\n");
    }

    public static String end() {
        return APPENDER.get().toString();
    }

    public static void reset() {
        begin();
    }
}
