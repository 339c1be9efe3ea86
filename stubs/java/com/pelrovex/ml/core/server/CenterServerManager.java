// Stand-in for the maker's shared library class com.pelrovex.ml.core.server.CenterServerManager: finds running centre servers in etcd and their gRPC channels.
package com.pelrovex.ml.core.server;

import com.google.inject.Inject;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.online.SceneWorldValue;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.info.CenterServer;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.operate.json.Json;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Online registry (written by each running game process, best under a lease so it vanishes when the process dies):
 *   centre  /<app>/online/center/<FORMAL|REVIEW>/<actualServerId>
 *   warzone /<app>/online/warzone/<FORMAL|REVIEW>/<warzoneId>
 *   scene   /<app>/online/scene/<FORMAL|REVIEW>/<actualServerId>/<worldId>
 * value: JSON SceneWorldValue {"innerIp":"127.0.0.1","port":50051,"PID":1234,"PWD":"/srv/center_1"}
 */
public class CenterServerManager {
    private static final Map<String, ManagedChannel> CHANNELS = new ConcurrentHashMap<>();

    @Inject
    private EtcdMgr etcdMgr;
    @Inject
    private EtcdServerManager serverManager;

    static Optional<SceneWorldValue> readOnline(EtcdMgr etcdMgr, String key) {
        return Optional.ofNullable(Json.from(etcdMgr.getBytes(key), SceneWorldValue.class));
    }

    static ManagedChannel channel(SceneWorldValue value) {
        return CHANNELS.computeIfAbsent(value.getInnerIp() + ":" + value.getPort(),
                k -> ManagedChannelBuilder.forAddress(value.getInnerIp(), value.getPort()).usePlaintext().build());
    }

    public Optional<CenterServer> getCenterServerByActualId(ServerVersion version, int actualServerId) {
        return readOnline(etcdMgr, Keys.Online.getOnlineCenterServerKey(version, actualServerId))
                .map(v -> new CenterServer(version, actualServerId, v));
    }

    public Optional<ManagedChannel> getChannel(CenterServer server) {
        return Optional.of(channel(server.getValue()));
    }

    public Optional<ManagedChannel> getChannelByActualId(ServerVersion version, int actualServerId) {
        return getCenterServerByActualId(version, actualServerId).flatMap(this::getChannel);
    }

    public Optional<ManagedChannel> getChannelByLogicId(ServerVersion version, int logicServerId) {
        return getChannelByActualId(version, serverManager.getActualIdByLogicalId(logicServerId));
    }
}
