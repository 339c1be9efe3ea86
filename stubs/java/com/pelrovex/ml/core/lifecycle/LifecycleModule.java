// Stand-in for the maker's shared library class com.pelrovex.ml.core.lifecycle.LifecycleModule: calls @PostConstruct after injection and hands ILifecycle instances to the LifeCycleRunner.
package com.pelrovex.ml.core.lifecycle;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.matcher.Matchers;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

public class LifecycleModule extends AbstractModule {
    private final LifeCycleRunner runner = new LifeCycleRunner();

    @Override
    protected void configure() {
        bind(LifeCycleRunner.class).toInstance(runner);
        bindListener(Matchers.any(), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                List<Method> postConstructs = new ArrayList<>();
                for (Class<?> c = type.getRawType(); c != null && c != Object.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.isAnnotationPresent(PostConstruct.class) && m.getParameterCount() == 0) {
                            m.setAccessible(true);
                            postConstructs.add(0, m);
                        }
                    }
                }
                encounter.register((InjectionListener<I>) instance -> {
                    for (Method m : postConstructs) {
                        try {
                            m.invoke(instance);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("@PostConstruct failed: " + m, e);
                        }
                    }
                    if (instance instanceof ILifecycle) {
                        runner.add((ILifecycle) instance);
                    }
                });
            }
        });
    }
}
