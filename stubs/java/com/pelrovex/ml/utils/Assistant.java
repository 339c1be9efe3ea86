// Stand-in for the maker's shared library class com.pelrovex.ml.utils.Assistant: reflection helpers.
package com.pelrovex.ml.utils;

import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.Map;

import org.apache.commons.lang3.reflect.TypeUtils;

public final class Assistant {
    private Assistant() {
    }

    /** Raw class bound to the type parameter {@code name} of {@code generic} by the subtype {@code type}. */
    public static Class<?> getTypeArgumentRawType(Class<?> type, Class<?> generic, String name) {
        Map<TypeVariable<?>, Type> arguments = TypeUtils.getTypeArguments(type, generic);
        if (arguments != null) {
            for (TypeVariable<?> variable : generic.getTypeParameters()) {
                if (variable.getName().equals(name) && arguments.get(variable) != null) {
                    return TypeUtils.getRawType(arguments.get(variable), type);
                }
            }
        }
        throw new IllegalArgumentException(type + " binds no type argument " + name + " of " + generic);
    }
}
