/*
 * Contract for merging one collection type into a target; cleanup receives the sources keyed by
 * server id and does nothing unless overridden.
 */
package com.pelrovex.ml.tools.merge;

import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

public interface IMerger<D> {

    /**
     * 合服前清理操作
     *
     */
    default void cleanup(int targetId, MongoCollection<D> target, Map<Integer, MongoCollection<D>> source) {
    }

    void merge(MongoCollection<D> target, Collection<MongoCollection<D>> source);
}
