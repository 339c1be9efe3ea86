/*
 * Copies guild documents like the other direct mergers, but its cleanup first deletes low-level
 * guilds from the target and from every source. The level cut-off comes from the target's merge
 * count, read from its logic-server entry in etcd. Each step is logged and appended to the current
 * thread's Merge buffer.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.guild.GuildData;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.operate.json.Json;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.util.Map;

import lombok.val;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Mono;

public class GuildMerger extends DirectMerger<GuildData> {

    private static final Logger log = LoggerFactory.getLogger(GuildMerger.class);

    @Inject
    private EtcdMgr etcdMgr;

    @Override
    public void cleanup(int targetId, MongoCollection<GuildData> target, Map<Integer, MongoCollection<GuildData>> source) {

        LogicServerInfo info = Json.from(etcdMgr.getBytes(Keys.Server.getLogicServerKey(targetId)), LogicServerInfo.class);

        int mergeTimes = info.getMergeTimes() + 1;               // 合服次数要+1

        // A server merged 0 times before deletes guilds of level 1 or below; from 2 earlier merges
        // on, the cut-off stays at 3.
        int level = Math.min(mergeTimes, 3);

        String message = String.format("清理 %d 级行会, 合服次数: %d", level, mergeTimes);
        log.info(message);
        Merge.append(message);

        // 删除目标服的
        Bson bson = Filters.lte("level", level);
        clean(targetId, target, bson);

        // Sources get the same filter, so their low-level guilds are gone before merge copies
        // them.
        for (val entry : source.entrySet()) {
            clean(entry.getKey(), entry.getValue(), bson);
        }
    }

    private void clean(int serverId, MongoCollection<GuildData> c, Bson bson) {
        Long deleteCount = Mono.from(c.deleteMany(bson))
                .blockOptional()
                .map(DeleteResult::getDeletedCount)
                .orElse(0L);
        String message = String.format("删除行会, 服务器id: %d, 删除数量: %d", serverId, deleteCount);
        log.info(message);
        Merge.append(message);
    }
}
