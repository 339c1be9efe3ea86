/*
 * Merges transmigration donation progress from the source servers into the target server's record.
 * Cleanup stores the target server id, and merge needs it, so cleanup must run first. Merge loads
 * the target record by server id and compares it with the first record of each source by
 * completed-topic count. When a source has completed more topics, its current topic is adopted;
 * when counts are equal, only the progress is merged; fewer completed topics are ignored. The
 * result is upserted, and status lines go to the Merge log.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.common.dict.GlobalTransmigrationDonateConst;
import com.pelrovex.ml.core.dao.system.center.TransmigrationDonate;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Collection;
import java.util.Map;

import reactor.core.publisher.Mono;

/**
 * 转生捐赠合并方式
 */
public class TransmigrationDonateMerge implements IMerger<TransmigrationDonate> {



    private int targetId;

    @Override
    public void cleanup(final int targetId, final MongoCollection<TransmigrationDonate> target, final Map<Integer, MongoCollection<TransmigrationDonate>> source) {
        // Kept for merge, which looks up the target record by this id.
        this.targetId = targetId;
    }

    @Override
    public void merge(final MongoCollection<TransmigrationDonate> target, final Collection<MongoCollection<TransmigrationDonate>> source) {
        TransmigrationDonate donate = Mono.from(target.find(Filters.eq("serverId", targetId))).block();
        if (donate == null) {
            // With no target record there is nothing to merge into, so merge stops and nothing is
            // written.
            Merge.append("转生捐赠合并异常,未查询到目标数据, target: " + targetId);
            return;
        }
        for (MongoCollection<TransmigrationDonate> collection : source) {
            // Only the first record of each source collection is considered.
            TransmigrationDonate other = Mono.from(collection.find().first()).block();
            if (other != null) {
                if (other.getCompleted().size() >= donate.getCompleted().size()) {
                    // 完成的课题更多, 采用这个的当前课题
                    if (other.getCompleted().size() > donate.getCompleted().size()) {
                        donate.setCurrentDonateId(other.getCurrentDonateId());
                        donate.setCurrent(other.getCurrent());
                        donate.setType(other.getType());
                        donate.setTarget(other.getTarget());
                        // The source's completed topics are appended, so the count grows: with 3
                        // on the target and 5 on the source, it becomes 8, and later sources are
                        // compared against 8.
                        donate.getCompleted().addAll(other.getCompleted());
                    } else {
                        // 完成课题一样,就只改当前的进度: boss 取血最少的, 否则取进度最大的
                        if (other.getType() != GlobalTransmigrationDonateConst.TYPE_BOSS) {
                            // 进度比当前的多, 采用该进度
                            if (other.getCurrent() > donate.getCurrent()) {
                                // For non-boss topics a larger current value is taken as further
                                // progress.
                                donate.setCurrent(other.getCurrent());
                            }
                        } else {
                            // For boss topics current is remaining boss health, so the smaller
                            // value is kept.
                            if (other.getCurrent() < donate.getCurrent()) {
                                donate.setCurrent(other.getCurrent());
                            }
                        }
                    }
                }
            }
        }
        // Upsert writes the merged record whether or not the target document still exists.
        Mono.from(target.findOneAndReplace(Filters.eq("serverId", targetId), donate, new FindOneAndReplaceOptions().upsert(true))).block();
        Merge.append("合并转生捐赠成功.");
    }


}
