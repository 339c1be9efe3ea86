/*
 * Red envelope merge: cleanup drops the target collection, and merge copies nothing from the
 * sources.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.RedEnvelope;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

import reactor.core.publisher.Mono;

public class RedEnvelopMerger implements IMerger<RedEnvelope> {
    @Override
    public void cleanup(final int targetId, final MongoCollection<RedEnvelope> target, final Map<Integer, MongoCollection<RedEnvelope>> source) {
        // Blocks until the drop finishes.
        Mono.from(target.drop()).block();
    }

    @Override
    public void merge(final MongoCollection<RedEnvelope> target, final Collection<MongoCollection<RedEnvelope>> source) {
    }
}
