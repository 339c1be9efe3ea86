// Stand-in for the maker's shared library class com.pelrovex.ml.core.server.WarzoneServerManager: gRPC channels of running warzone servers (layout in CenterServerManager).
package com.pelrovex.ml.core.server;

import com.google.inject.Inject;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.mrg.EtcdMgr;

import io.grpc.ManagedChannel;

import java.util.Optional;

public class WarzoneServerManager {
    @Inject
    private EtcdMgr etcdMgr;

    public Optional<ManagedChannel> getChannelById(ServerVersion version, int warzoneId) {
        return CenterServerManager.readOnline(etcdMgr, Keys.Online.getOnlineWarzoneServerKey(version, warzoneId))
                .map(CenterServerManager::channel);
    }
}
