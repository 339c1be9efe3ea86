/*
 * Starts the HTTP server. It loads config/app.conf for the env profile, sets the current App,
 * checks the port and updates hosts through Profile.setupHost. It then builds the Guice injector
 * and starts Javalin with the injected AccessManager and the routes from WebEndpoints. Once the
 * LifeCycleRunner is started, the main thread ticks it about every 100 ms, and a shutdown hook
 * stops the server and then the runner.
 */
package com.pelrovex.ml.tools;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.lifecycle.LifeCycleRunner;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.settings.HoconReader;
import com.pelrovex.ml.core.settings.Profile;
import com.pelrovex.ml.tools.controller.WebEndpoints;
import com.pelrovex.ml.tools.module.AppModule;
import com.pelrovex.ml.tools.module.SystemModule;
import com.pelrovex.ml.utils.GuiceUtils;
import com.pelrovex.ml.utils.NetUtils;
import com.google.inject.Injector;

import io.javalin.Javalin;
import io.javalin.core.security.AccessManager;
import io.javalin.core.validation.JavalinValidation;
import io.javalin.plugin.json.JavalinJackson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GMTBootstrap {

    public static Injector injector;

    public static void main(String[] args) throws Exception {
        final AppSettings settings = HoconReader.from(Profile.getProfile(new File("config/app.conf"), System.getProperty("env")), AppSettings.class);

        // Set the current app through reflection on the private field
        Field currentField = App.class.getDeclaredField("_current");
        currentField.setAccessible(true);
        currentField.set(null, App.of(settings.getApp()));

        // Checked before anything is bound, so a busy port fails at once with a RuntimeException
        // instead of partway through startup.
        if (!NetUtils.isPortAvailable(settings.getPort())) {
            throw new RuntimeException("端口已被使用: " + settings.getPort());
        }
        //更新host
        Profile.setupHost(settings.getHost());

        // Lets Javalin validators turn request parameter strings into ServerVersion through its
        // valueOf.
        JavalinValidation.register(ServerVersion.class, value -> ServerVersion.valueOf(value));

        injector = GuiceUtils.createInjector(new SystemModule(settings), new AppModule());

        AccessManager accessManager = injector.getInstance(AccessManager.class);
        final Javalin server = Javalin.create(c -> {
            // 16777216 = 16 × 1024 × 1024 bytes.
            c.maxRequestSize = 16777216L;//16M
            c.enableDevLogging();
            c.enableCorsForAllOrigins();
            c.showJavalinBanner = false;
            c.accessManager(accessManager);
            c.jsonMapper(new JavalinJackson(new ObjectMapper().findAndRegisterModules()));
        }).start(settings.getPort());

        WebEndpoints endpoints = injector.getInstance(WebEndpoints.class);
        // Each WebEndpoints entry is passed to server.routes, which registers its handlers on the
        // already running server.
        endpoints.getEndpoints().forEach(server::routes);
        server.exception(Exception.class, new DefaultExceptionHandler());

        log.info("Start server with : {}:{}", NetUtils.getOuterIp(), settings.getPort());

        final LifeCycleRunner runner = injector.getInstance(LifeCycleRunner.class);

        runner.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            runner.shutdown();
        }));

        // On each pass the main thread hands the current wall-clock time to tickAll and then
        // sleeps 100 ms. Any exception during the sleep, such as an interrupt, breaks the loop and
        // lets main return.
        for (; ; ) {
            final long current = System.currentTimeMillis();
            runner.tickAll(current);
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (Exception ignored) {
                break;
            }
        }
    }

}
