package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.LeaderboardData;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * Drops the target's leaderboard collection during cleanup and copies nothing in merge, so no
 * leaderboards from the target or the sources remain in the target.
 */
public class LeaderboardMerger implements IMerger<LeaderboardData> {

    @Override
    public void cleanup(int targetId, MongoCollection<LeaderboardData> target, Map<Integer, MongoCollection<LeaderboardData>> source) {
        Mono.from(target.drop()).block();
    }

    @Override
    public void merge(MongoCollection<LeaderboardData> target, Collection<MongoCollection<LeaderboardData>> source) {

    }
}
