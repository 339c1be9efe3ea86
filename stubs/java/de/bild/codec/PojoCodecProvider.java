// Stand-in for the library class de.bild.codec.PojoCodecProvider (polymorphia): hands on to the driver's own POJO codec, with discriminators for subclassed types.
package de.bild.codec;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.codecs.Codec;
import org.bson.codecs.configuration.CodecProvider;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.Convention;
import org.bson.codecs.pojo.Conventions;
import org.bson.codecs.pojo.PropertyCodecProvider;
import org.reflections.Reflections;
import org.reflections.scanners.Scanners;
import org.reflections.util.ConfigurationBuilder;
import org.reflections.util.FilterBuilder;

public final class PojoCodecProvider implements CodecProvider {

    private final CodecProvider delegate;

    private PojoCodecProvider(CodecProvider delegate) {
        this.delegate = delegate;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> Codec<T> get(Class<T> clazz, CodecRegistry registry) {
        return delegate.get(clazz, registry);
    }

    public static final class Builder {
        private final List<PropertyCodecProvider> typeCodecProviders = new ArrayList<>();
        private final Set<String> packages = new LinkedHashSet<>();

        public Builder register(TypeCodecProvider[] providers) {
            typeCodecProviders.addAll(List.of(providers));
            return this;
        }

        public Builder registerPackages(String... names) {
            packages.addAll(List.of(names));
            return this;
        }

        public PojoCodecProvider build() {
            Set<String> subclassed = subclassedTypes();
            // With a discriminator enabled, the driver's POJO codec writes the class name under
            // the "_t" key and reads it back to choose the subclass. This covers abstract types
            // and any type that subclassedTypes found.
            Convention game = model -> {
                Class<?> type = model.getType();
                if (Modifier.isAbstract(type.getModifiers()) || subclassed.contains(type.getName())) {
                    model.enableDiscriminator(true);
                }
                // a property "id" stays "id": only "_id" is the document id
                if ("id".equals(model.getIdPropertyName())) {
                    model.idPropertyName(null);
                }
            };
            return new PojoCodecProvider(org.bson.codecs.pojo.PojoCodecProvider.builder()
                    .automatic(true)
                    .register(packages.toArray(new String[0]))
                    .register(typeCodecProviders.toArray(new PropertyCodecProvider[0]))
                    .conventions(List.of(Conventions.CLASS_AND_PROPERTY_CONVENTION, game,
                            Conventions.ANNOTATION_CONVENTION, Conventions.SET_PRIVATE_FIELDS_CONVENTION,
                            Conventions.OBJECT_ID_GENERATORS))
                    .build());
        }

        /** Types of the registered packages that have subclasses, and those subclasses. */
        private Set<String> subclassedTypes() {
            Set<String> types = new HashSet<>();
            if (packages.isEmpty()) {
                return types;
            }
            FilterBuilder filter = new FilterBuilder();
            packages.forEach(filter::includePackage);
            Reflections reflections = new Reflections(new ConfigurationBuilder()
                    .forPackages(packages.toArray(new String[0])).filterInputsBy(filter).setScanners(Scanners.SubTypes));
            reflections.getStore().getOrDefault(Scanners.SubTypes.index(), Map.of()).keySet().stream()
                    .filter(type -> packages.stream().anyMatch(p -> type.startsWith(p + ".")))
                    .forEach(type -> {
                        types.add(type);
                        types.addAll(reflections.get(Scanners.SubTypes.of(type)));
                    });
            return types;
        }
    }
}
