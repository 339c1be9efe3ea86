// Stand-in for the maker's shared library class com.pelrovex.ml.core.mongo.AppCodec: the game's extra codecs (maps with non-String keys).
package com.pelrovex.ml.core.mongo;

import de.bild.codec.TypeCodecProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.BsonReader;
import org.bson.BsonType;
import org.bson.BsonWriter;
import org.bson.codecs.Codec;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.EncoderContext;
import org.bson.codecs.pojo.PropertyCodecRegistry;
import org.bson.codecs.pojo.TypeWithTypeParameters;

public final class AppCodec {

    private AppCodec() {
    }

    /** Stores a Map whose keys are not Strings as an array of {key, value} documents. */
    public static TypeCodecProvider newTypeCodecProvider() {
        return new TypeCodecProvider() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public <T> Codec<T> get(TypeWithTypeParameters<T> type, PropertyCodecRegistry registry) {
                if (!Map.class.isAssignableFrom(type.getType()) || type.getTypeParameters().size() != 2
                        || type.getTypeParameters().get(0).getType() == String.class) {
                    return null;
                }
                return new KeyValueMapCodec(type.getType(), registry.get(type.getTypeParameters().get(0)),
                        registry.get(type.getTypeParameters().get(1)));
            }
        };
    }

    private static final class KeyValueMapCodec<K, V> implements Codec<Map<K, V>> {
        private final Class<Map<K, V>> type;
        private final Codec<K> keyCodec;
        private final Codec<V> valueCodec;

        KeyValueMapCodec(Class<Map<K, V>> type, Codec<K> keyCodec, Codec<V> valueCodec) {
            this.type = type;
            this.keyCodec = keyCodec;
            this.valueCodec = valueCodec;
        }

        @Override
        public void encode(BsonWriter writer, Map<K, V> map, EncoderContext ctx) {
            writer.writeStartArray();
            for (Map.Entry<K, V> e : map.entrySet()) {
                writer.writeStartDocument();
                writer.writeName("key");
                ctx.encodeWithChildContext(keyCodec, writer, e.getKey());
                writer.writeName("value");
                if (e.getValue() == null) {
                    writer.writeNull();
                } else {
                    ctx.encodeWithChildContext(valueCodec, writer, e.getValue());
                }
                writer.writeEndDocument();
            }
            writer.writeEndArray();
        }

        @Override
        public Map<K, V> decode(BsonReader reader, DecoderContext ctx) {
            Map<K, V> map = newMap();
            reader.readStartArray();
            while (reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
                K key = null;
                V value = null;
                reader.readStartDocument();
                while (reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
                    String name = reader.readName();
                    if (reader.getCurrentBsonType() == BsonType.NULL) {
                        reader.readNull();
                    } else if ("key".equals(name)) {
                        key = ctx.decodeWithChildContext(keyCodec, reader);
                    } else if ("value".equals(name)) {
                        value = ctx.decodeWithChildContext(valueCodec, reader);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.readEndDocument();
                map.put(key, value);
            }
            reader.readEndArray();
            return map;
        }

        @SuppressWarnings("unchecked")
        private Map<K, V> newMap() {
            if (type.isAssignableFrom(HashMap.class)) {
                return new HashMap<>();
            }
            if (type.isAssignableFrom(ConcurrentHashMap.class)) {
                return new ConcurrentHashMap<>();
            }
            if (type.isAssignableFrom(TreeMap.class)) {
                return new TreeMap<>();
            }
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create map " + type, e);
            }
        }

        @Override
        public Class<Map<K, V>> getEncoderClass() {
            return type;
        }
    }
}
