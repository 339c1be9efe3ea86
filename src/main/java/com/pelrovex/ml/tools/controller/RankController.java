/*
 * Serves /proxy/rank/list, which reads a rank query from the request body and returns
 * IRankService's result for it.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.tools.model.rank.RankInfoData;
import com.pelrovex.ml.tools.service.IRankService;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import javax.inject.Inject;

// 排行榜
public class RankController implements EndpointGroup {

    @Inject
    private IRankService rankService;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/rank", () -> {
            ApiBuilder.post("/list", this::select);
        });
    }

    public void select(Context ctx) {
        RankInfoData reqRank = ctx.bodyAsClass(RankInfoData.class);
        // Always queries the FORMAL server version; the request body cannot pick another.
        ctx.json(rankService.list(reqRank, ServerVersion.FORMAL));
    }

}
