// Stand-in for the library class de.bild.codec.PojoCodecProvider (polymorphia): hands on to the driver's own POJO codec, with discriminators for subclassed types.
package de.bild.codec;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.bson.BsonDocument;
import org.bson.BsonDocumentReader;
import org.bson.BsonDocumentWriter;
import org.bson.BsonReader;
import org.bson.BsonValue;
import org.bson.BsonWriter;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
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

    private static final BsonDocumentCodec DOCUMENT_CODEC = new BsonDocumentCodec();

    private final CodecProvider delegate;

    private PojoCodecProvider(CodecProvider delegate) {
        this.delegate = delegate;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public <T> Codec<T> get(Class<T> clazz, CodecRegistry registry) {
        Codec<T> codec = delegate.get(clazz, registry);
        Field id = codec == null ? null : privateIdField(clazz);
        return id == null ? codec : new IdFieldCodec<>(codec, id, registry);
    }

    /** A private `_id` field (Lombok's get_id is no bean getter to the driver). */
    private static Field privateIdField(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("_id");
                if (!Modifier.isPublic(f.getModifiers()) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    /** Writes and reads the `_id` field around the driver's codec. */
    private static final class IdFieldCodec<T> implements Codec<T> {
        private final Codec<T> delegate;
        private final Field field;
        private final Codec<Object> idCodec;

        @SuppressWarnings("unchecked")
        IdFieldCodec(Codec<T> delegate, Field field, CodecRegistry registry) {
            this.delegate = delegate;
            this.field = field;
            this.idCodec = (Codec<Object>) registry.get(ClassUtils.primitiveToWrapper(field.getType()));
        }

        @Override
        public void encode(BsonWriter writer, T value, EncoderContext ctx) {
            BsonDocument doc = new BsonDocument();
            delegate.encode(new BsonDocumentWriter(doc), value, ctx);
            BsonDocument out = new BsonDocument();
            Object id = get(value);
            if (id != null) {
                BsonDocumentWriter w = new BsonDocumentWriter(out);
                w.writeStartDocument();
                w.writeName("_id");
                idCodec.encode(w, id, ctx);
                w.writeEndDocument();
            }
            out.putAll(doc);
            DOCUMENT_CODEC.encode(writer, out, ctx);
        }

        @Override
        public T decode(BsonReader reader, DecoderContext ctx) {
            BsonDocument doc = DOCUMENT_CODEC.decode(reader, ctx);
            BsonValue id = doc.remove("_id");
            T value = delegate.decode(new BsonDocumentReader(doc), ctx);
            if (id != null && value != null) {
                BsonDocumentReader r = new BsonDocumentReader(new BsonDocument("_id", id));
                r.readStartDocument();
                r.readName();
                set(value, id.isNull() ? null : idCodec.decode(r, ctx));
            }
            return value;
        }

        private Object get(T value) {
            try {
                return field.get(value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        private void set(T value, Object id) {
            try {
                field.set(value, id);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Class<T> getEncoderClass() {
            return delegate.getEncoderClass();
        }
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
