// Stand-in for the maker's shared library class com.pelrovex.ml.core.lifecycle.LifeCycleRunner: starts and ticks every ILifecycle the injector holds.
package com.pelrovex.ml.core.lifecycle;

import com.google.inject.Binding;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LifeCycleRunner {
    private static final Logger log = LoggerFactory.getLogger(LifeCycleRunner.class);
    private final CopyOnWriteArrayList<ILifecycle> lifecycles = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    @Inject
    private Injector injector;

    void add(ILifecycle lifecycle) {
        lifecycles.addIfAbsent(lifecycle);
    }

    public void start() {
        for (Binding<?> binding : injector.getAllBindings().values()) {
            if (ILifecycle.class.isAssignableFrom(binding.getKey().getTypeLiteral().getRawType())) {
                add((ILifecycle) binding.getProvider().get());
            }
        }
        for (ILifecycle lifecycle : lifecycles) {
            if (lifecycle instanceof ILifecycle.Startup) {
                ((ILifecycle.Startup) lifecycle).onWorldStart();
            }
        }
        running = true;
    }

    public void tickAll(long now) {
        if (!running) {
            return;
        }
        for (ILifecycle lifecycle : lifecycles) {
            if (lifecycle instanceof ILifecycle.Tick) {
                try {
                    ((ILifecycle.Tick) lifecycle).tick(now);
                } catch (Exception e) {
                    log.error("tick failed: {}", lifecycle, e);
                }
            }
        }
    }

    public void shutdown() {
        running = false;
    }
}
