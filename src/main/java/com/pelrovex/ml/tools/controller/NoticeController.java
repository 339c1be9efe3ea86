/*
 * Serves /proxy/notice for reading and posting notices kept in the NOTICE collection of the global
 * database. Both handlers resolve the collection through collection() on each call and delegate
 * reading and writing to INoticeStorage.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.system.global.Notice;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.GlobalMongoCollection;
import com.pelrovex.ml.core.mongo.INoticeStorage;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.NoticeInfoData;
import com.google.inject.Inject;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.time.LocalDateTime;

public class NoticeController implements EndpointGroup {

    @Inject
    private AppMongoMgr mongoMgr;
    @Inject
    private INoticeStorage storage;

    @Override
    public void addEndpoints() {
        // proxy/notice
        ApiBuilder.path("/proxy/notice", () -> {
            ApiBuilder.post("/search", this::search);
            ApiBuilder.post("/add", this::add);
        });
    }

    public void search(Context ctx) {
        // Returns whatever findNewest selects, wrapped as a success response.
        ctx.json(Rsp.success(storage.findNewest(collection())));
    }

    public void add(Context ctx) {
        NoticeInfoData req = ctx.bodyAsClass(NoticeInfoData.class);
        Notice notice = new Notice();
        notice.setContent(req.getContent());
        // The issue time is set on the server when the notice is posted, not taken from the
        // request.
        notice.setIssueAt(LocalDateTime.now());
        ctx.json(Rsp.of(storage.insert(collection(), notice)));
    }

    private MongoCollection<Notice> collection() {
        // The database name depends on App.current(), so the collection is resolved on every call.
        return mongoMgr.getMongoDatabase(GameMongoDatabase.getGlobalDatabaseName(App.current())).getCollection(GlobalMongoCollection.NOTICE.collection(), Notice.class);
    }

}
