/*
 * Guice module that wires the tool's core dependencies. It exposes the AppSettings given to its
 * constructor, and each settings section taken from it, as fixed instances. It registers the
 * managers, services and HTTP client as singletons and maps interfaces to their implementations.
 * It also installs the lifecycle module and fills the static injected fields of two utility
 * classes, so it must be part of the injector before those classes are used.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.core.lifecycle.LifecycleModule;
import com.pelrovex.ml.core.misc.WorldExecutor;
import com.pelrovex.ml.core.mrg.EtcdGuidMrg;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.mrg.GuidMrg;
import com.pelrovex.ml.core.mrg.MailMgr;
import com.pelrovex.ml.core.mrg.MinioMrg;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.core.server.WarzoneServerManager;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.core.service.IMailFactory;
import com.pelrovex.ml.core.service.IPropsFactory;
import com.pelrovex.ml.core.service.impl.DictAccessorImpl;
import com.pelrovex.ml.core.service.impl.MailFactoryImpl;
import com.pelrovex.ml.core.service.impl.PropsFactoryImpl;
import com.pelrovex.ml.core.settings.EtcdSettings;
import com.pelrovex.ml.core.settings.MailSettings;
import com.pelrovex.ml.core.settings.MinioSettings;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.core.settings.ReporterSettings;
import com.pelrovex.ml.core.utils.GlobalUtils;
import com.pelrovex.ml.tools.AppSettings;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.mgr.MergerServerMgr;
import com.pelrovex.ml.tools.utils.ExcelMgr;
import com.pelrovex.ml.tools.utils.MergeTools;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import okhttp3.OkHttpClient;

/**
 * 系统基础依赖
 *
 */
public class SystemModule extends AbstractModule {
    /**
     * Source of every settings binding; it is read only while configure runs.
     */
    private final AppSettings settings;

    @Override
    protected void configure() {
        install(new LifecycleModule());
        bind(AppSettings.class).toInstance(settings);
        // Each section getter is called once, when the injector is built, so these bound instances
        // stay in place even if AppSettings later holds different section objects.
        bind(EtcdSettings.class).toInstance(settings.getEtcd());
        bind(MongoSettings.class).toInstance(settings.getAppMongo());
        bind(MinioSettings.class).toInstance(settings.getMinio());
        bind(MailSettings.class).toInstance(settings.getMail());
        bind(ReporterSettings.class).toInstance(settings.getReporter());

        //mgr
        bind(MailMgr.class).in(Singleton.class);
        bind(EtcdMgr.class).in(Singleton.class);
        bind(MinioMrg.class).in(Singleton.class);
        // Code that asks for GuidMrg receives the single EtcdGuidMrg instance.
        bind(GuidMrg.class).to(EtcdGuidMrg.class).in(Singleton.class);
        bind(EtcdServerManager.class).in(Singleton.class);
        bind(CenterServerManager.class).in(Singleton.class);
        bind(WarzoneServerManager.class).in(Singleton.class);
        //ok http
        bind(OkHttpClient.class).toProvider(OkHttpClient::new).in(Singleton.class);

        //other
        bind(IDictAccessor.class).to(DictAccessorImpl.class).in(Singleton.class);
        bind(IPropsFactory.class).to(PropsFactoryImpl.class).in(Singleton.class);
        bind(IMailFactory.class).to(MailFactoryImpl.class).in(Singleton.class);
        // Each task handed to this executor runs at once on the calling thread.
        bind(WorldExecutor.class).toInstance(Runnable::run);

        //MongoClient
        bind(AppMongoMgr.class).in(Singleton.class);

        //merge
        bind(MergerServerMgr.class).in(Singleton.class);
        bind(MergeTools.class).in(Singleton.class);
        // Sets the static injected fields of these classes when the injector is created, rather
        // than fields on instances.
        requestStaticInjection(ExcelMgr.class, GlobalUtils.class);


    }

    /**
     * settings must be non-null, because configure calls its getters.
     */
    public SystemModule(AppSettings settings) {
        this.settings = settings;
    }


}
