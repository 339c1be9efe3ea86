/*
 * Folds the per-user boss first-blood entries of every source collection into the target's first
 * document, then writes that document back, matched by its server field. If the target has no
 * document, nothing is merged.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.BossRewardFirstBlood;
import com.mongodb.client.model.Filters;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.List;

import lombok.val;
import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class BossRewardFirstBloodMerger implements IMerger<BossRewardFirstBlood> {

    @Override
    public void merge(MongoCollection<BossRewardFirstBlood> target, Collection<MongoCollection<BossRewardFirstBlood>> source) {
        val targetRecord = Mono.from(target.find().first()).block();
        if (targetRecord == null) {
            return;
        }

        for (val c : source) {
            val records = Flux.from(c.find())
                    .collectList()
                    .blockOptional()
                    .orElse(List.of());

            for (BossRewardFirstBlood r : records) {
                // A user already in the target gets the source values added to its collection; a
                // new user takes the source's collection as it is.
                for (val entry : r.getUsers().entrySet()) {
                    if (targetRecord.getUsers().containsKey(entry.getKey())) {
                        targetRecord.getUsers().get(entry.getKey()).addAll(entry.getValue());
                        continue;
                    }

                    targetRecord.getUsers().put(entry.getKey(), entry.getValue());
                }
            }
        }
        // One replacement after all sources are read writes the merged users back.
        Mono.from(target.findOneAndReplace(Filters.eq("server", targetRecord.getServer()), targetRecord)).block();
    }
}
