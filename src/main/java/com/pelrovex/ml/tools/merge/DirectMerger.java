/*
 * Base for mergers that copy documents unchanged: each source collection is counted, then read and
 * inserted into the target in pages of getPerBatchSize documents.
 */
package com.pelrovex.ml.tools.merge;

import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public abstract class DirectMerger<D> implements IMerger<D> {

    @Override
    public void merge(MongoCollection<D> target, Collection<MongoCollection<D>> source) {
        source.forEach(dMongoCollection -> {
            long counts = Mono.from(dMongoCollection.countDocuments())
                    .blockOptional()
                    .orElse(0L);

            int offset = 0;
            int perBatchSize = getPerBatchSize();
            // The count drives the loop: 250 documents with a batch of 100 read offsets 0, 100 and
            // 200, and counts then reaches -50, which stops it.
            while (counts > 0) {
                List<D> documents = Flux.from(dMongoCollection.find().skip(offset).limit(perBatchSize))
                        .collectList()
                        .blockOptional()
                        .orElse(Collections.emptyList());

                Mono.from(target.insertMany(documents)).block();
                counts -= perBatchSize;
                offset += perBatchSize;
            }
        });
    }

    /**
     * Subclasses override this to change the page size.
     */
    protected int getPerBatchSize() {
        return 100;
    }
}
