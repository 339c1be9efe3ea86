/*
 * Collects the application's Guice bindings in one module. It installs MergeModule, WebModule and
 * ActivityModule so their bindings join the same injector. It routes Javalin's AccessManager to
 * SignFilter, makes each HTTP controller a single shared instance, and maps each service interface
 * to its implementation. Guice applies all of these bindings together when the injector is built,
 * so their order in configure does not change the result.
 */
package com.pelrovex.ml.tools.module;

import com.pelrovex.ml.core.mongo.INoticeStorage;
import com.pelrovex.ml.core.mongo.MongoNoticeStorageImpl;
import com.pelrovex.ml.tools.controller.ActivityController;
import com.pelrovex.ml.tools.controller.BroadcastController;
import com.pelrovex.ml.tools.controller.BypassControlController;
import com.pelrovex.ml.tools.controller.ConfigController;
import com.pelrovex.ml.tools.controller.FeedbackController;
import com.pelrovex.ml.tools.controller.MailController;
import com.pelrovex.ml.tools.controller.MergeServerController;
import com.pelrovex.ml.tools.controller.NoticeController;
import com.pelrovex.ml.tools.controller.RankController;
import com.pelrovex.ml.tools.controller.RechargeController;
import com.pelrovex.ml.tools.controller.ReportController;
import com.pelrovex.ml.tools.controller.ResourceController;
import com.pelrovex.ml.tools.controller.ResourcesTestController;
import com.pelrovex.ml.tools.controller.ServerController;
import com.pelrovex.ml.tools.controller.ServerHotController;
import com.pelrovex.ml.tools.controller.ServerWelfareBufferController;
import com.pelrovex.ml.tools.controller.TokenController;
import com.pelrovex.ml.tools.controller.UserController;
import com.pelrovex.ml.tools.filter.SignFilter;
import com.pelrovex.ml.tools.service.IBroadcastService;
import com.pelrovex.ml.tools.service.IMergeService;
import com.pelrovex.ml.tools.service.IRankService;
import com.pelrovex.ml.tools.service.IServerListService;
import com.pelrovex.ml.tools.service.IUserService;
import com.pelrovex.ml.tools.service.impl.BroadcastServiceImpl;
import com.pelrovex.ml.tools.service.impl.MergeServiceImpl;
import com.pelrovex.ml.tools.service.impl.RankServiceImpl;
import com.pelrovex.ml.tools.service.impl.ServerListServiceImpl;
import com.pelrovex.ml.tools.service.impl.UserServiceImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import io.javalin.core.security.AccessManager;

public class AppModule extends AbstractModule {

    @Override
    protected void configure() {
        // MergeModule adds the map of mergers keyed by Mongo collection.
        install(new MergeModule());

        install(new WebModule());
        install(new ActivityModule());
        // Wherever an AccessManager is injected, the one shared SignFilter instance is supplied.
        bind(AccessManager.class).to(SignFilter.class).in(Singleton.class);
        // http-controller 依赖注入
        bind(MailController.class).in(Singleton.class);
        // Without the Singleton scope, Guice would build a new controller for each injection
        // point. With it, every injection gets one instance and that instance's state is shared.
        // The same holds for each controller bound below.
        bind(UserController.class).in(Singleton.class);
        bind(RankController.class).in(Singleton.class);
        bind(ServerController.class).in(Singleton.class);
        bind(ServerHotController.class).in(Singleton.class);
        bind(MergeServerController.class).in(Singleton.class);
        bind(BroadcastController.class).in(Singleton.class);
        bind(BypassControlController.class).in(Singleton.class);
        bind(ActivityController.class).in(Singleton.class);
        bind(ConfigController.class).in(Singleton.class);
        bind(NoticeController.class).in(Singleton.class);
        bind(FeedbackController.class).in(Singleton.class);
        bind(ReportController.class).in(Singleton.class);
        bind(RechargeController.class).in(Singleton.class);
        bind(TokenController.class).in(Singleton.class);
        bind(ResourceController.class).in(Singleton.class);
        bind(ResourcesTestController.class).in(Singleton.class);
        bind(ServerWelfareBufferController.class).in(Singleton.class);

        // Classes that depend on a service interface get the implementation named here. Changing
        // an implementation only needs this line to change, and each implementation is created
        // once.
        bind(IBroadcastService.class).to(BroadcastServiceImpl.class).in(Singleton.class);

        bind(IUserService.class).to(UserServiceImpl.class).in(Singleton.class);
        bind(IRankService.class).to(RankServiceImpl.class).in(Singleton.class);
        bind(IServerListService.class).to(ServerListServiceImpl.class).in(Singleton.class);
        // Notice storage resolves to the Mongo-backed implementation.
        bind(INoticeStorage.class).to(MongoNoticeStorageImpl.class).in(Singleton.class);
        bind(IMergeService.class).to(MergeServiceImpl.class).in(Singleton.class);

    }


    /**
     * Queues an object that is already built for member injection once the injector is created. It
     * returns the same object so the call can wrap a value inline.
     */
    private <T> T requireInject(T value) {
        requestInjection(value);
        return value;
    }

}
