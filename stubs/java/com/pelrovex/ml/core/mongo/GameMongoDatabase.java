// Stand-in for the maker's shared library enum com.pelrovex.ml.core.mongo.GameMongoDatabase: the game's databases and their names per app.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.misc.App;

public enum GameMongoDatabase implements MxMongoDatabase {
    GLOBAL,
    LOGIN,
    CENTER;

    public static String getCenterDatabaseName(App app, int actualServerId) {
        return app.name() + "_" + CENTER + "_" + actualServerId;
    }

    public static String getLoginDatabaseName(App app) {
        return app.name() + "_" + LOGIN;
    }

    public static String getGlobalDatabaseName(App app) {
        return app.name() + "_" + GLOBAL;
    }
}
