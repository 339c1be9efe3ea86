// Stand-in for the maker's shared library enum com.pelrovex.ml.core.server.ServerStatus: a logic server's listed state.
package com.pelrovex.ml.core.server;

import java.util.Arrays;

public enum ServerStatus {
    MAINTAIN(0), GOOD(1), HOT(2), FULL(3);

    private final int value;

    ServerStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ServerStatus of(int value) {
        return Arrays.stream(values()).filter(s -> s.value == value).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown server status: " + value));
    }
}
