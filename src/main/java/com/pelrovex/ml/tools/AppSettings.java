/*
 * Configuration for the HTTP server that GMTBootstrap reads from config/app.conf through
 * HoconReader. Lombok's @Data generates the accessors the reader and the startup code use.
 */
package com.pelrovex.ml.tools;

import com.pelrovex.ml.core.settings.EtcdSettings;
import com.pelrovex.ml.core.settings.HostSettings;
import com.pelrovex.ml.core.settings.MailSettings;
import com.pelrovex.ml.core.settings.MinioSettings;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.core.settings.ReporterSettings;
import com.pelrovex.ml.tools.settings.OperateSettings;
import com.pelrovex.ml.tools.settings.ResourceSettings;

import lombok.Data;

@Data
public class AppSettings {

    /**
     * Numeric id that startup passes to App.of to set the current App before any module is built.
     */
    private int app;
    private int port;
    private boolean debug;
    private String activityUiUrl;

    private OperateSettings operate;
    private EtcdSettings etcd;
    private MongoSettings appMongo;
    private MinioSettings minio;
    private ResourceSettings resource;
    private HostSettings host;
    private MailSettings mail;
    private ReporterSettings reporter;
}
