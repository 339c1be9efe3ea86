/*
 * Drops the target's chat collection during cleanup and copies nothing in merge, so the target
 * holds no chat records afterwards; source collections are left as they are.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.chat.ChatRecord;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

import reactor.core.publisher.Mono;

public class ChatRecordMerger implements IMerger<ChatRecord> {

    @Override
    public void cleanup(int targetId, MongoCollection<ChatRecord> target, Map<Integer, MongoCollection<ChatRecord>> source) {
        Mono.from(target.drop()).block();
    }

    @Override
    public void merge(MongoCollection<ChatRecord> target, Collection<MongoCollection<ChatRecord>> source) {

    }
}
