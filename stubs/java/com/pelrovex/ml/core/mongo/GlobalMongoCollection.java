// Stand-in for the maker's shared library enum com.pelrovex.ml.core.mongo.GlobalMongoCollection: collections of the global database.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityBase;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityEntrance;
import com.pelrovex.ml.core.dao.system.global.Feedback;
import com.pelrovex.ml.core.dao.system.global.Notice;
import com.pelrovex.ml.core.dao.system.global.Report;
import com.pelrovex.ml.core.dao.system.global.ReviewVersion;

public enum GlobalMongoCollection implements MxMongoCollection {
    ACTIVITY(OperateActivityBase.class),
    ACTIVITY_ENTRANCE(OperateActivityEntrance.class),
    REPORT(Report.class),
    FEEDBACK(Feedback.class),
    NOTICE(Notice.class),
    REVIEW_VERSION(ReviewVersion.class);

    private final Class<?> documentClass;

    GlobalMongoCollection(Class<?> documentClass) {
        this.documentClass = documentClass;
    }

    @Override
    public String collection() {
        return name();
    }

    @Override
    public Class<?> documentClass() {
        return documentClass;
    }
}
