/*
 * Finds each class that implements IActivityHandler under that interface's package and carries
 * @Activity, and adds it to a Guice map keyed by the annotation's OperateActivityType value, one
 * singleton per handler.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.tools.activity.Activity;
import com.pelrovex.ml.tools.activity.handler.IActivityHandler;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import org.reflections.Reflections;

public class ActivityModule extends AbstractModule {
    @Override
    protected void configure() {
        MapBinder<OperateActivityType, IActivityHandler> binder = MapBinder.newMapBinder(
                binder(), OperateActivityType.class, IActivityHandler.class);

        Reflections reflections =
                new Reflections(IActivityHandler.class.getPackageName());
        for (Class<? extends IActivityHandler> c : reflections
                .getSubTypesOf(IActivityHandler.class)) {
            // Classes without @Activity get no entry, so they cannot be looked up through the map.
            if (!c.isAnnotationPresent(Activity.class)) {
                continue;
            }
            try {
                // Two handlers with the same value make Guice fail when the injector is built, not
                // here.
                binder.addBinding(c.getAnnotation(Activity.class).value()).to(c)
                        .in(Singleton.class);
            } catch (Exception e) {
                // The error is printed and the loop goes on, so other handlers are still bound.
                e.printStackTrace();
            }
        }

    }
}
