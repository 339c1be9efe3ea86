/*
 * Javalin handlers over a reactive MongoDB feedback collection that each subclass supplies:
 * listing a page by status, deleting by id, and moving a pending item to processed. Each handler
 * blocks on the reactive publisher and writes the JSON result to the context. Subclasses also say
 * how to read a document's status, which the processing step checks before it writes.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.system.global.FeedbackProcessingStatus;
import com.pelrovex.ml.core.misc.Code;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.player.OpinionListData;
import com.pelrovex.ml.tools.model.player.ProcessOpinionData;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import de.bild.codec.Mongo;

import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.util.List;

import org.bson.conversions.Bson;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 玩家提出的问题处理
 */
public abstract class AbstractFeedbackController<T> implements EndpointGroup
{
    @Inject
    protected AppMongoMgr gameMongoMgr;

    /**
     * Called anew for every operation, so the subclass decides which collection each request hits.
     */
    protected abstract MongoCollection<T> collection();

    /**
     * Used only by processed to reject items that are not pending before any write is sent.
     */
    protected abstract FeedbackProcessingStatus getStatus(T feed);

    /**
     * 按状态分页列出反馈内容，未指定状态时列出所有有状态的内容
     * @param ctx 上下文
     */
    public void list(Context ctx)
    {
        final var listData = ctx.bodyAsClass(OpinionListData.class);
        final Bson filter;
        // An empty status string counts as no status, the same as null.
        if (listData.getStatus() != null && !"".equals(listData.getStatus()))
        {
            filter = Filters.eq("status", listData.getStatus());
        }
        else
        {
            // eq with null also matches documents lacking the field, so the negation keeps only
            // documents with a non-null status.
            filter = Filters.not(Filters.eq("status", null));
        }

        // 获取内容
        final List<T> retList = Flux.from(collection().find(filter)
                .skip((listData.getPageNum() - 1) * listData.getPageSize())
                .limit(listData.getPageSize())
                .sort(Sorts.descending("timestamp"))
        ).collectList().block();

        // pageNum counts from 1: pageNum 3 with pageSize 20 skips 40 documents and returns up to
        // 20, newest timestamp first.
        ctx.json(Table.of(Code.OK, retList));
    }

    public void delete(Context ctx)
    {
        final var objectId = ctx.pathParam("objectId");
        // Reports acknowledgement, not a removal count, so an unknown id still yields true when
        // acknowledged; no result yields false.
        final var deleted = Mono.from(collection().deleteOne(Mongo.filterById(objectId))).blockOptional()
                .map(DeleteResult::wasAcknowledged).orElse(false);
        ctx.json(Rsp.of(deleted));
    }

    /**
     * 将待处理的反馈标记为已处理
     * @param ctx 上下文
     */
    public void processed(Context ctx)
    {
        final var opinionReplyData = ctx.bodyAsClass(ProcessOpinionData.class);
        final var findRst = Mono.from(collection().find(
                Mongo.filterById(opinionReplyData.getObjectId())).first())
            .blockOptional();
        if (findRst.isEmpty())
        {
            ctx.json(Rsp.error("找不到指定的内容: " + opinionReplyData.getObjectId()));
            return;
        }

        final var feedBody = findRst.get();
        if (getStatus(feedBody) != FeedbackProcessingStatus.PENDING)
        {
            ctx.json(Rsp.error("状态错误: " + getStatus(feedBody)));
            return;
        }

        // Repeating the PENDING condition means a concurrent change after the find modifies
        // nothing, and the response is then false.
        final var updateRst = Mono.from(collection().updateOne(
                Filters.and(Mongo.filterById(opinionReplyData.getObjectId()), Filters.eq("status", FeedbackProcessingStatus.PENDING)),
                Updates.combine(
                        Updates.set("status", FeedbackProcessingStatus.PROCESSED),
                        Updates.set("principal", opinionReplyData.getPrincipal()),
                        Updates.set("processingBody", opinionReplyData.getContent()))))
            .blockOptional()
            .map(it -> it.getModifiedCount() > 0)
            .orElse(false);
        ctx.json(Rsp.of(updateRst));
    }
}
