/*
 * Runs a single merge from the command line. It loads config/commander.conf for the profile named
 * by the env system property, sets the current App and builds a Guice injector. It then reads the
 * target server's record from etcd, and MergeTools folds the listed source servers into that
 * target, database first and etcd second.
 */
package com.pelrovex.ml.tools;

import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.settings.HoconReader;
import com.pelrovex.ml.core.settings.Profile;
import com.pelrovex.ml.tools.module.CommanderModule;
import com.pelrovex.ml.tools.settings.MergeSettings;
import com.pelrovex.ml.tools.utils.MergeTools;
import com.pelrovex.ml.utils.GuiceUtils;
import com.pelrovex.operate.json.Json;
import com.google.inject.Injector;

import java.io.File;
import java.lang.reflect.Field;

public class Commander {
    /**
     * Public and static, so it can be reached after main has built it; it stays null until then.
     */
    public static Injector injector;

    public static void main(String[] args) throws Exception {
        CommanderSetting settings = HoconReader.from(Profile.getProfile(new File("config/commander.conf"), System.getProperty("env")), CommanderSetting.class);
        // Set the current app through reflection on the private field
        Field currentField = App.class.getDeclaredField("_current");
        currentField.setAccessible(true);
        currentField.set(null, App.of(settings.getApp()));

        injector = GuiceUtils.createInjector(new CommanderModule(settings));
        EtcdMgr etcdMgr = injector.getInstance(EtcdMgr.class);

        MergeSettings mergeSettings = settings.getMerge();
        // The merge target is the server with the configured actual-server id. Its JSON record is
        // read from etcd under that id's key and decoded into ActualServerInfo.
        ActualServerInfo targetActualServerInfo = Json.from(
                etcdMgr.getBytes(Keys.Server.getActualServerKey(mergeSettings.getActualServerId())),
                ActualServerInfo.class);

        MergeTools mergeTools = injector.getInstance(MergeTools.class);
        System.out.println("合并数据库数据");
        // Both merge steps get the same target info and the same list of source ids.
        mergeTools.mergeDB(targetActualServerInfo, mergeSettings.getMergeActualServerIds());

        System.out.println("合并etcd数据");
        mergeTools.mergeEtcdData(targetActualServerInfo,mergeSettings.getMergeActualServerIds());

        System.out.println("合并结束");
    }
}
