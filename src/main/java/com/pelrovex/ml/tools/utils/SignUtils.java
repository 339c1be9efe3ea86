/*
 * Builds a signature by concatenating the key and value of each field or map entry in iteration
 * order, appending the secret, and hashing that UTF-8 string with the given Guava Hasher.
 */
package com.pelrovex.ml.tools.utils;

import com.google.common.hash.Hasher;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.joor.Reflect;

public abstract class SignUtils {
    public static String object(Hasher hasher, Object object, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Reflect> field: Reflect.on(object).fields().entrySet()) {
            sb.append(field.getKey());
            sb.append(field.getValue());
        }
        sb.append(secret);
        return hasher.putString(sb.toString(), StandardCharsets.UTF_8).hash().toString();
    }

    /**
     * Iteration order of params decides the input, so the same pairs in another order give another
     * signature; a Hasher is spent by hash() and cannot be reused.
     */
    public static String map(Hasher hasher, Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey());
            sb.append(entry.getValue());
        }
        sb.append(secret);
        return hasher.putString(sb.toString(), StandardCharsets.UTF_8).hash().toString();
    }
}
