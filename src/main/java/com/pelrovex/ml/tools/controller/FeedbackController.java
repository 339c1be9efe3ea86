/*
 * Registers list, delete and processing routes for player feedback under /proxy/feedback. The
 * handlers come from AbstractFeedbackController, and this subclass only supplies the Mongo
 * collection to work on and how a record's processing status is read. It binds both to the
 * Feedback type.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.system.global.Feedback;
import com.pelrovex.ml.core.dao.system.global.FeedbackProcessingStatus;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.GlobalMongoCollection;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;

/**
 * 玩家反馈相关
 */
public class FeedbackController extends AbstractFeedbackController<Feedback> implements EndpointGroup {

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/feedback", () -> {
            ApiBuilder.post("/list", this::list);
            // The objectId is a Javalin path parameter, so it travels in the URL, not in the body.
            ApiBuilder.post("/delete/{objectId}", this::delete);
            ApiBuilder.post("/processing", this::processed);
        });
    }

    @Override
    protected MongoCollection<Feedback> collection() {
        // The collection is looked up again on each call, from the global database name of
        // App.current().
        return gameMongoMgr.getMongoDatabase(GameMongoDatabase.getGlobalDatabaseName(App.current())).getCollection(GlobalMongoCollection.FEEDBACK.collection(), Feedback.class);
    }

    @Override
    protected FeedbackProcessingStatus getStatus(Feedback value) {
        return value.getStatus();
    }
}
