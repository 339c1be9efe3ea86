// Stand-in for the maker's shared library interface com.pelrovex.ml.core.mongo.MxMongoDatabase: a kind of game database.
package com.pelrovex.ml.core.mongo;

public interface MxMongoDatabase {
}
