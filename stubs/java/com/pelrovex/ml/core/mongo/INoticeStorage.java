// Stand-in for the maker's shared library interface com.pelrovex.ml.core.mongo.INoticeStorage: reads and writes game notices.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.dao.system.global.Notice;
import com.mongodb.reactivestreams.client.MongoCollection;

public interface INoticeStorage {

    Notice findNewest(MongoCollection<Notice> collection);

    boolean insert(MongoCollection<Notice> collection, Notice notice);
}
