// Stand-in for the maker's shared library class com.pelrovex.ml.core.service.impl.DictAccessorImpl: game tables read from one JSON file per table.
package com.pelrovex.ml.core.service.impl;

import com.pelrovex.ml.common.dict.BufferOfWelfareDict;
import com.pelrovex.ml.common.dict.GameGlobalConst;
import com.pelrovex.ml.common.dict.GlobalTransmigrationDonateConst;
import com.pelrovex.ml.common.dict.LanguageDict;
import com.pelrovex.ml.common.dict.PropsDict;
import com.pelrovex.ml.common.dict.RechargeDict;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.operate.json.Json;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DictAccessorImpl implements IDictAccessor {
    private static final Logger log = LoggerFactory.getLogger(DictAccessorImpl.class);

    /** The tables the project ships: config/tables/<Table>.json */
    private static final Path FOLDER = Path.of("config", "tables");

    private volatile Holder holder;

    public DictAccessorImpl() {
        if (!reload(DictAccessorImpl::readFile)) {
            throw new IllegalStateException("game tables not loaded from " + FOLDER.toAbsolutePath());
        }
    }

    private static byte[] readFile(String name) {
        try {
            Path path = FOLDER.resolve(name);
            return Files.exists(path) ? Files.readAllBytes(path) : null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Holder getHolder() {
        return holder;
    }

    @Override
    public boolean reload(Function<String, byte[]> files) {
        try {
            Holder loaded = new Holder(
                    table(files, "Props", PropsDict[].class, PropsDict::getId),
                    table(files, "Language", LanguageDict[].class, LanguageDict::getKey),
                    table(files, "Recharge", RechargeDict[].class, RechargeDict::getId),
                    table(files, "BufferOfWelfare", BufferOfWelfareDict[].class, BufferOfWelfareDict::getId));
            Map<Field, Object> consts = new HashMap<>();
            for (Class<?> type : new Class<?>[]{GameGlobalConst.class, GlobalTransmigrationDonateConst.class}) {
                JsonNode node = Json.mapper().readTree(file(files, type.getSimpleName()));
                for (Iterator<Map.Entry<String, JsonNode>> it = node.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> e = it.next();
                    Field field = type.getField(e.getKey());
                    consts.put(field, Json.mapper().treeToValue(e.getValue(), field.getType()));
                }
            }
            for (Map.Entry<Field, Object> e : consts.entrySet()) {
                e.getKey().set(null, e.getValue());
            }
            holder = loaded;
            return true;
        } catch (Exception e) {
            log.error("game tables failed to load", e);
            return false;
        }
    }

    private static byte[] file(Function<String, byte[]> files, String table) {
        byte[] bytes = files.apply(table + ".json");
        if (bytes == null) {
            throw new IllegalArgumentException("missing table " + table + ".json");
        }
        return bytes;
    }

    private static <K, V> Map<K, V> table(Function<String, byte[]> files, String table, Class<V[]> type,
                                          Function<V, K> key) throws IOException {
        return Arrays.stream(Json.mapper().readValue(file(files, table), type))
                .collect(Collectors.toUnmodifiableMap(key, Function.identity()));
    }
}
