/*
 * Maps each constant to a collection in the global Mongo database and carries the document class
 * that collection stores.
 */
package com.pelrovex.ml.tools.mgr;

import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.MxMongoCollection;
import com.pelrovex.ml.core.mongo.MxMongoDatabase;
import com.pelrovex.ml.tools.entiry.Application;
import com.pelrovex.ml.tools.entiry.MergeServerPlan;

public enum AppMongoCollection implements MxMongoCollection {

    APP(Application.class),
    MERGE_SERVER_PLAN(MergeServerPlan.class);


    private final Class<?> documentClass;

    AppMongoCollection(Class<?> documentClass) {

        this.documentClass = documentClass;
    }

    @Override
    public String collection() {
        // The collection name is the constant's own name, so renaming a constant points it at a
        // different collection.
        return name();
    }

    @Override
    public Class<?> documentClass() {
        return documentClass;
    }

    public MxMongoDatabase database() {
        return GameMongoDatabase.GLOBAL;
    }
}
