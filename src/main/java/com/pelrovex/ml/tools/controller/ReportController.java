/*
 * Serves /proxy/report for player reports, reusing the list, delete and processing handlers of
 * AbstractFeedbackController. This subclass supplies only the REPORT collection in the global
 * database and the way to read a report's processing status.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.system.global.FeedbackProcessingStatus;
import com.pelrovex.ml.core.dao.system.global.Report;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.GlobalMongoCollection;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;

/**
 * 玩家举报相关
 */
public class ReportController extends AbstractFeedbackController<Report> implements EndpointGroup {

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/report", () -> {
            ApiBuilder.post("/list", this::list);
            ApiBuilder.post("/delete/{objectId}", this::delete);
            ApiBuilder.post("/processing", this::processed);
        });
    }

    @Override
    protected MongoCollection<Report> collection() {
        // Resolved on each call because the database name depends on App.current().
        return gameMongoMgr.getMongoDatabase(GameMongoDatabase.getGlobalDatabaseName(App.current())).getCollection(GlobalMongoCollection.REPORT.collection(), Report.class);
    }

    @Override
    protected FeedbackProcessingStatus getStatus(Report value) {
        return value.getStatus();
    }
}
