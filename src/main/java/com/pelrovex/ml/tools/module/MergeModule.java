/*
 * Scans IMerger's package for concrete merger classes and reads the type each one supplies for
 * IMerger's D parameter. It then binds the merger as a singleton in a Guice map, keyed by the
 * GameMongoCollection constant whose documentClass matches that type.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.mongo.MxMongoCollection;
import com.pelrovex.ml.tools.merge.IMerger;
import com.pelrovex.ml.utils.Assistant;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.MapBinder;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

import org.apache.commons.lang3.reflect.TypeUtils;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeModule extends AbstractModule {
    private static final Logger log = LoggerFactory.getLogger(MergeModule.class);

    @Override
    protected void configure() {
        // TypeLiterals are needed because the value type IMerger<?> is generic.
        MapBinder<MxMongoCollection, IMerger<?>> binder = MapBinder.newMapBinder(binder(),
                new TypeLiteral<MxMongoCollection>() {}, new TypeLiteral<IMerger<?>>() {});

        Reflections reflections =
                new Reflections(IMerger.class.getPackage().getName());
        for (Class<? extends IMerger> c : reflections.getSubTypesOf(IMerger.class)) {
            // Abstract classes are skipped because Guice cannot construct them.
            if (Modifier.isAbstract(c.getModifiers())) {
                continue;
            }
            Type documentType = Assistant.getTypeArgumentRawType(c, IMerger.class, "D");
            // Reduces a parameterized document type to its Class so it can be compared with
            // documentClass.
            Class<?> documentRawClass = TypeUtils.getRawType(documentType, null);
            for (GameMongoCollection value : GameMongoCollection.values()) {
                // Only the first matching constant is bound, and a merger whose type matches no
                // constant gets no binding.
                if (value.documentClass() == documentRawClass) {
                    // The raw cast lets the wildcard-typed class satisfy to().
                    binder.addBinding(value).to((Class) c).in(Singleton.class);
                    log.debug("bind {}({}) with merger: {}", value, documentRawClass, c);
                    break;
                }
            }
        }

    }

}
