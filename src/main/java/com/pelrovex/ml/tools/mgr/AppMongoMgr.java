/*
 * Sets up a Mongo manager for the tools module by registering codecs for the entity package. It
 * hands out typed collections through the inherited getGlobal, for this module's own collections
 * and for the shared activity ones.
 */
package com.pelrovex.ml.tools.mgr;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityBase;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityEntrance;
import com.pelrovex.ml.core.mongo.AppCodec;
import com.pelrovex.ml.core.mongo.GlobalMongoCollection;
import com.pelrovex.ml.core.mrg.MongoDBMrg;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.tools.entiry.Application;
import com.pelrovex.ml.tools.entiry.MergeServerPlan;
import com.google.inject.Inject;
import com.mongodb.reactivestreams.client.MongoCollection;

import de.bild.codec.PojoCodecProvider;
import de.bild.codec.TypeCodecProvider;

public class AppMongoMgr extends MongoDBMrg {

    @Inject
    public AppMongoMgr(MongoSettings mongoSetting) {
        super(mongoSetting);
    }

    protected String defaultDatabaseName() {
        // No default database name is supplied, and every accessor below goes through getGlobal.
        return null;
    }

    protected void createIndex() {

    }

    protected void codecRegistry(PojoCodecProvider.Builder pojoCodecBuilder) {
        // The app type codec provider is registered before the package scan, which covers every
        // POJO in Application's package, MergeServerPlan included.
        pojoCodecBuilder.register(new TypeCodecProvider[]{AppCodec.newTypeCodecProvider()})
                .registerPackages(Application.class.getPackageName());

    }


    public MongoCollection<Application> getApp() {
        return getGlobal(AppMongoCollection.APP, Application.class);
    }

    public MongoCollection<MergeServerPlan> getMergeServerPlan() {
        return getGlobal(AppMongoCollection.MERGE_SERVER_PLAN, MergeServerPlan.class);
    }

    /**
     * The activity collections come from the shared GlobalMongoCollection enum rather than
     * AppMongoCollection.
     */
    public MongoCollection<OperateActivityBase> getActivity() {
        return getGlobal(GlobalMongoCollection.ACTIVITY, OperateActivityBase.class);
    }


    public MongoCollection<OperateActivityEntrance> getActivityEntrance() {
        return getGlobal(GlobalMongoCollection.ACTIVITY_ENTRANCE, OperateActivityEntrance.class);
    }
}
