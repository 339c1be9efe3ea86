/*
 * Sends a broadcast message over gRPC to the center channel of each actual server known to etcd,
 * or of one chosen server. Failures for each server are collected through Errors and reported as a
 * single error response.
 */
package com.pelrovex.ml.tools.service.impl;

import com.pelrovex.ml.common.lc.grpc.BroadcastRequest;
import com.pelrovex.ml.common.lc.grpc.BroadcastResponse;
import com.pelrovex.ml.common.lc.grpc.GMTGrpc;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.BroadcastInfoData;
import com.pelrovex.ml.tools.service.IBroadcastService;
import com.pelrovex.ml.tools.utils.Errors;

import io.grpc.ManagedChannel;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * 广播服务实现.
 *
 */
public class BroadcastServiceImpl implements IBroadcastService {

    @Inject
    private CenterServerManager centerServerManager;

    @Inject
    private EtcdServerManager serverManager;

    /**
     * 发送广播.
     */
    @Override
    public Rsp send(BroadcastInfoData req, ServerVersion version) {
        Collection<ActualServerInfo> serverInfo = serverManager.getActualServers().values();
        // A null or non-positive id means every server. An id of 5 keeps only the server whose id
        // is 5, and if none matches, the loop sends nothing.
        if (req.getActualServerId() != null && req.getActualServerId() > 0) {
            serverInfo = serverInfo.stream().filter(actualServerInfo -> actualServerInfo.getId() == req.getActualServerId())
                    .collect(Collectors.toList());
        }

        for (ActualServerInfo info : serverInfo) {

            Optional<ManagedChannel> channel = centerServerManager.getChannelByActualId(version, info.getId());
            // A server with no channel for this version is recorded and skipped, so the others
            // still receive the message.
            if (channel.isEmpty()) {
                Errors.addError(info, "服务器未开启");
                continue;
            }
            //发送广播
            BroadcastResponse response = GMTGrpc.newBlockingStub(channel.get())
                    .broadcast(BroadcastRequest.newBuilder()
                            .setMessage(req.getContent())
                            .build());
            // A false result from the blocking call is recorded without stopping the loop.
            if (!response.getResult()) {
                Errors.addError(info, "未知");
            }
        }

        // Any recorded error turns the whole call into an error response.
        if (Errors.hasErrors()) {
            return Rsp.error(Errors.getErrors());
        }
        return Rsp.success();
    }

}
