// Stand-in for the maker's shared library class com.pelrovex.ml.misc.Judge: a value that may be absent.
package com.pelrovex.ml.misc;

import java.util.NoSuchElementException;

public final class Judge<T> {
    private static final Judge<?> EMPTY = new Judge<>(null);

    private final T value;

    private Judge(T value) {
        this.value = value;
    }

    /** Judge of the value; empty when it is null. */
    @SuppressWarnings("unchecked")
    public static <T> Judge<T> of(T value) {
        return value == null ? (Judge<T>) EMPTY : new Judge<>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Judge<T> empty() {
        return (Judge<T>) EMPTY;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("no value");
        }
        return value;
    }
}
