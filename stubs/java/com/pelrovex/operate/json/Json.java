// Stand-in for the maker's shared library class com.pelrovex.operate.json.Json: one Jackson mapper (java.time, Mongo ServerAddress) for etcd values and settings.
package com.pelrovex.operate.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.mongodb.ServerAddress;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Json {
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .findAndAddModules()
            .addModule(new SimpleModule()
                    .addSerializer(ServerAddress.class, new JsonSerializer<>() {
                        @Override
                        public void serialize(ServerAddress a, JsonGenerator g, SerializerProvider p) throws IOException {
                            g.writeString(a.getHost() + ":" + a.getPort());
                        }
                    })
                    .addDeserializer(ServerAddress.class, new JsonDeserializer<>() {
                        @Override
                        public ServerAddress deserialize(JsonParser jp, DeserializationContext c) throws IOException {
                            String s = jp.getValueAsString();
                            int i = s.lastIndexOf(':');
                            return i < 0 ? new ServerAddress(s) : new ServerAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1)));
                        }
                    }))
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .build();

    public static ObjectMapper mapper() {
        return MAPPER;
    }

    public static <T> T from(byte[] bytes, Class<T> type) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return MAPPER.readValue(bytes, type);
        } catch (IOException e) {
            throw new IllegalArgumentException("json read " + type.getSimpleName() + ": " + e.getMessage(), e);
        }
    }

    public static <T> T from(String json, Class<T> type) {
        return json == null ? null : from(json.getBytes(StandardCharsets.UTF_8), type);
    }

    public static byte[] toBytes(Object value) {
        try {
            return MAPPER.writeValueAsBytes(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("json write: " + e.getMessage(), e);
        }
    }
}
