/*
 * Manages review-version records in the global Mongo collection through POST endpoints that list,
 * add, replace and delete them. Each handler gets the collection fresh through collection(), which
 * picks the global database of the current app. Each handler blocks on the reactive driver's
 * publisher before writing a JSON Rsp. Records are matched by platform alone: add refuses a second
 * record for a platform, while modify replaces it or creates it.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.system.global.ReviewVersion;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.GlobalMongoCollection;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.InsertOneResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.util.Optional;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class ReviewVersionController implements EndpointGroup {
    @Inject
    private AppMongoMgr mongoMgr;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/version", () -> {
            ApiBuilder.post("/list", this::list);
            ApiBuilder.post("/add", this::add);
            ApiBuilder.post("/modify", this::modify);
            ApiBuilder.post("/delete/{app}/{platform}", this::delete);
        });
    }

    public void list(Context ctx) {
        // This blocks until every document is collected; an empty collection yields an empty list.
        ctx.json(Rsp.success(Flux.from(collection().find()).collectList().block()));
    }

    public void add(Context ctx) {
        ReviewVersion body = ctx.bodyValidator(ReviewVersion.class).get();
        // The lookup matches on platform only, so a body with a new version for an already stored
        // platform is still rejected.
        Optional<ReviewVersion> optional = Mono.from(collection().find(
                Filters.eq("platform", body.getPlatform()))
                .first()).blockOptional();
        if (optional.isPresent()) {
            ctx.json(Rsp.error("已存在的版本数据: " + body.getPlatform() + ", " + body.getVersion()));
            return;
        }
        // The result is true only when the insert was acknowledged; a publisher that emits nothing
        // gives false.
        ctx.json(Rsp.of(Mono.from(collection()
                .insertOne(body))
                .blockOptional()
                .map(InsertOneResult::wasAcknowledged)
                .orElse(false)));
    }


    public void modify(Context ctx) {
        ReviewVersion body = ctx.bodyValidator(ReviewVersion.class).get();
        // With upsert and ReturnDocument.AFTER, the stored document comes back whether it was
        // replaced or newly inserted. The flag is true whenever the call returned a document.
        ctx.json(Rsp.of(Mono.from(collection()
                .findOneAndReplace(Filters.eq("platform", body.getPlatform()), body, new FindOneAndReplaceOptions().upsert(true).returnDocument(ReturnDocument.AFTER)))
                .block() != null));
    }

    public void delete(Context ctx) {
        int app = ctx.pathParamAsClass("app", Integer.class).getOrDefault(0);
        String platform = ctx.pathParam("platform");
        // This deletes by platform alone. Only wasAcknowledged is checked, so an acknowledged
        // delete that matched no document still reports true.
        ctx.json(Rsp.of(Mono.from(collection()
                .deleteOne(Filters.eq("platform", platform)))
                .blockOptional()
                .map(DeleteResult::wasAcknowledged)
                .orElse(false)));
    }

    private MongoCollection<ReviewVersion> collection() {
        // The database name is resolved from App.current() on every call, so it follows whichever
        // app is current at request time.
        return mongoMgr.getMongoDatabase(GameMongoDatabase.getGlobalDatabaseName(App.current()))
                .getCollection(GlobalMongoCollection.REVIEW_VERSION.collection(), ReviewVersion.class);
    }
}
