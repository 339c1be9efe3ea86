// Stand-in for the maker's shared library class com.pelrovex.ml.core.MinioUrls: bucket and object paths of the game's files.
package com.pelrovex.ml.core;

import com.pelrovex.ml.core.misc.App;

public final class MinioUrls {

    public static String getBucket() {
        return "game";
    }

    public static String getActivityUploadUrl(App app, String fileName) {
        return app.getNumber() + "/activity/" + fileName;
    }

    public static String getHotResourceRootUrl(App app) {
        return app.getNumber() + "/hot/";
    }

    public static String getHotResourceUrl(App app, String fileName) {
        return getHotResourceRootUrl(app) + fileName;
    }
}
