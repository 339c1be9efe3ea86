// Stand-in for the maker's shared library class com.pelrovex.ml.utils.GuiceUtils: builds the Guice injector.
package com.pelrovex.ml.utils;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

public final class GuiceUtils {
    private GuiceUtils() {
    }

    public static Injector createInjector(Module... modules) {
        return Guice.createInjector(modules);
    }
}
