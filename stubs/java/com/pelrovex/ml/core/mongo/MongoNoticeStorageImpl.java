// Stand-in for the maker's shared library class com.pelrovex.ml.core.mongo.MongoNoticeStorageImpl: notices in a MongoDB collection.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.dao.system.global.Notice;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.result.InsertOneResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import reactor.core.publisher.Mono;

public class MongoNoticeStorageImpl implements INoticeStorage {

    @Override
    public Notice findNewest(MongoCollection<Notice> collection) {
        return Mono.from(collection.find().sort(Sorts.descending("issueAt")).first()).block();
    }

    @Override
    public boolean insert(MongoCollection<Notice> collection, Notice notice) {
        return Mono.from(collection.insertOne(notice)).map(InsertOneResult::wasAcknowledged).blockOptional().orElse(false);
    }
}
