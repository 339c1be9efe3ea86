// Stand-in for the maker's shared library class com.pelrovex.ml.core.misc.App: the game app this process serves.
package com.pelrovex.ml.core.misc;

import java.util.Arrays;

public enum App {
    MUD_206(206);

    private static App _current;

    private final int number;

    App(int number) {
        this.number = number;
    }

    public static App of(int number) {
        return Arrays.stream(values()).filter(a -> a.number == number).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown app: " + number));
    }

    public int getNumber() {
        return number;
    }

    public static App current() {
        return _current;
    }
}
