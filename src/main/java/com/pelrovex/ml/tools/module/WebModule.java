/*
 * Scans the controller package for EndpointGroup implementations and adds each concrete one to a
 * set binding, so new route groups are picked up without editing this module. WebEndpoints is
 * bound as a singleton alongside them.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.tools.controller.WebEndpoints;
import com.pelrovex.ml.tools.controller.WebRoot;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import io.javalin.apibuilder.EndpointGroup;

import java.lang.reflect.Modifier;

import org.reflections.Reflections;

/**
 * Web路由依赖
 *
 */
public class WebModule extends AbstractModule {
    @Override
    protected void configure() {
        var reflections = new Reflections(WebRoot.class.getPackageName());
        var binder = Multibinder.newSetBinder(binder(), EndpointGroup.class);
        for (var c : reflections.getSubTypesOf(EndpointGroup.class)) {
            // Abstract classes cannot be instantiated, so only concrete ones are bound.
            if (Modifier.isAbstract(c.getModifiers())) {
                continue;
            }
            binder.addBinding().to(c).in(Singleton.class);
        }

        bind(WebEndpoints.class).in(Singleton.class);
    }
}
