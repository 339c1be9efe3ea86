package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.mail.SystemMail;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * Drops the target's system mail collection during cleanup while merge is empty, so system mail
 * from the sources is not carried into the target.
 */
public class MailMerger implements IMerger<SystemMail> {

    @Override
    public void cleanup(int targetId, MongoCollection<SystemMail> target, Map<Integer, MongoCollection<SystemMail>> source) {
        // systemMail drop
        Mono.from(target.drop()).block();
    }

    @Override
    public void merge(MongoCollection<SystemMail> target, Collection<MongoCollection<SystemMail>> source) {

    }
}
