// Stand-in for the maker's shared library interface com.pelrovex.ml.core.lifecycle.ILifecycle: start and tick hooks run by LifeCycleRunner.
package com.pelrovex.ml.core.lifecycle;

public interface ILifecycle {

    interface Startup extends ILifecycle {
        void onWorldStart();
    }

    interface Tick extends ILifecycle {
        void tick(long currentTimeMillis);
    }
}
