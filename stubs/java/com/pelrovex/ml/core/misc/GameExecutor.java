// Stand-in for the maker's shared library class com.pelrovex.ml.core.misc.GameExecutor: shared schedulers for background work.
package com.pelrovex.ml.core.misc;

import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

public final class GameExecutor {
    private static final Scheduler MONGO = Schedulers.newBoundedElastic(8, Integer.MAX_VALUE, "mongo", 60, true);

    private GameExecutor() {
    }

    public static Scheduler mongo() {
        return MONGO;
    }
}
