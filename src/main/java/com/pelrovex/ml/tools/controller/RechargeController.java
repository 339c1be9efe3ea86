/*
 * Serves /proxy/recharge/directly, which credits a recharge product to a player on a game server
 * over gRPC. It finds the server's channel through CenterServerManager and checks the product
 * against the recharge dictionary. It then sends a blocking DirectRecharge call and relays its
 * error number.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.common.dict.RechargeDict;
import com.pelrovex.ml.common.lc.grpc.DirectRechargeRequest;
import com.pelrovex.ml.common.lc.grpc.DirectRechargeResponse;
import com.pelrovex.ml.common.lc.grpc.PayGrpc;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.player.DirectlyRechargeData;
import com.pelrovex.ml.tools.utils.ExcelMgr;

import io.grpc.ManagedChannel;
import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.util.Optional;

import javax.inject.Inject;

public class RechargeController implements EndpointGroup {

    @Inject
    private CenterServerManager manager;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/recharge", () -> {
            ApiBuilder.post("/directly", this::directlyRecharge);
        });
    }

    public void directlyRecharge(Context ctx) {
        DirectlyRechargeData data = ctx.bodyAsClass(DirectlyRechargeData.class);
        // Channels are looked up only among FORMAL servers, by actual server id. No channel ends
        // the request with an error.
        Optional<ManagedChannel> channel = manager.getChannelByActualId(ServerVersion.FORMAL, data.getActualServerId());
        if (channel.isEmpty()) {
            ctx.json(Rsp.error("未找到目标服务器"));
            return;
        }
        RechargeDict dict = ExcelMgr.getRechargeDictById(data.getProductId());
        if (dict == null) {
            ctx.json(Rsp.error("未找到目标档位"));
            return;
        }
        // The blocking stub waits for the game server's reply on the request thread. The request
        // carries the dictionary id and the user id.
        DirectRechargeResponse response = PayGrpc.newBlockingStub(channel.get()).directRecharge(DirectRechargeRequest.newBuilder().setId(dict.getId()).setUser(data.getUserId()).build());
        // The gRPC error number is passed on as the response code, with an empty message and no
        // data.
        ctx.json(Rsp.of(response.getErrorNo(), "", null));
    }

}
