/*
 * Configuration bound from config/commander.conf for the merge command: the app id, the etcd,
 * MinIO and Mongo settings, and the merge target and sources.
 */
package com.pelrovex.ml.tools;

import com.pelrovex.ml.core.settings.EtcdSettings;
import com.pelrovex.ml.core.settings.MinioSettings;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.tools.settings.MergeSettings;

import lombok.Data;

@Data
public class CommanderSetting {

    private int app;
    private EtcdSettings etcd;
    private MergeSettings merge;
    private MinioSettings minio;
    private MongoSettings appMongo;
}
