/*
 * Exposes POST /proxy/broadcast/send, which reads a broadcast request from the JSON body, takes
 * the target server version from the query string and returns the injected service's result as
 * JSON.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.tools.model.server.BroadcastInfoData;
import com.pelrovex.ml.tools.service.IBroadcastService;
import com.google.inject.Inject;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

/**
 * 广播
 */
public class BroadcastController implements EndpointGroup {

    @Inject
    private IBroadcastService broadcastService;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/broadcast", () -> {
            ApiBuilder.post("/send", this::send);
        });
    }

    public void send(Context ctx) {
        BroadcastInfoData req = ctx.bodyAsClass(BroadcastInfoData.class);
        // A missing version falls back to FORMAL, but a value that cannot be converted to
        // ServerVersion fails validation instead of falling back.
        ServerVersion version = ctx.queryParamAsClass("version", ServerVersion.class)
                .getOrDefault(ServerVersion.FORMAL);
        ctx.json(broadcastService.send(req, version));
    }
}
