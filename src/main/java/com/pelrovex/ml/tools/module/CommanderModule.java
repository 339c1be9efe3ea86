/*
 * Builds infrastructure bindings from a CommanderSetting passed in at construction. The settings
 * object and its etcd and app Mongo sections become fixed instance bindings. The etcd-backed
 * managers, the GUID manager and the core dictionary, props and mail factories become singletons,
 * and MergeModule adds the merger map. GlobalUtils gets its static members injected once the
 * injector exists.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.core.mrg.EtcdGuidMrg;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.mrg.GuidMrg;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.core.service.IMailFactory;
import com.pelrovex.ml.core.service.IPropsFactory;
import com.pelrovex.ml.core.service.impl.DictAccessorImpl;
import com.pelrovex.ml.core.service.impl.MailFactoryImpl;
import com.pelrovex.ml.core.service.impl.PropsFactoryImpl;
import com.pelrovex.ml.core.settings.EtcdSettings;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.core.utils.GlobalUtils;
import com.pelrovex.ml.tools.CommanderSetting;
import com.pelrovex.ml.tools.utils.MergeTools;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class CommanderModule extends AbstractModule {

    private final CommanderSetting commanderSetting;


    /**
     * The setting and the sections read from it must be non-null, because Guice rejects a null
     * instance binding when the injector is built.
     */
    public CommanderModule(CommanderSetting commanderSetting) {
        this.commanderSetting = commanderSetting;
    }

    @Override
    protected void configure() {
        super.configure();
        install(new MergeModule());

        bind(CommanderSetting.class).toInstance(this.commanderSetting);
        // Bound as instances, these sections can be injected directly without going through
        // CommanderSetting.
        bind(EtcdSettings.class).toInstance(this.commanderSetting.getEtcd());
        bind(MongoSettings.class).toInstance(this.commanderSetting.getAppMongo());
        bind(EtcdMgr.class).in(Singleton.class);
        bind(EtcdServerManager.class).in(Singleton.class);
        bind(CenterServerManager.class).in(Singleton.class);
        // Code that asks for GuidMrg gets the etcd-based implementation.
        bind(GuidMrg.class).to(EtcdGuidMrg.class).in(Singleton.class);
        bind(IDictAccessor.class).to(DictAccessorImpl.class).in(Singleton.class);
        bind(IPropsFactory.class).to(PropsFactoryImpl.class).in(Singleton.class);
        bind(IMailFactory.class).to(MailFactoryImpl.class).in(Singleton.class);


        // Guice fills GlobalUtils' static @Inject members only when the injector is created, so
        // static calls that rely on them work only after that point.
        requestStaticInjection(GlobalUtils.class);

        // One MergeTools instance is shared by everything that injects it.
        bind(MergeTools.class).in(Singleton.class);



    }
}
