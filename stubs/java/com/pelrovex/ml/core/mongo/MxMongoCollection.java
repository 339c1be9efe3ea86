// Stand-in for the maker's shared library interface com.pelrovex.ml.core.mongo.MxMongoCollection: a named collection and its document class.
package com.pelrovex.ml.core.mongo;

public interface MxMongoCollection {

    String collection();

    Class<?> documentClass();
}
