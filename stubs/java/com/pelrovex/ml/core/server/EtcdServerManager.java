// Stand-in for the maker's shared library class com.pelrovex.ml.core.server.EtcdServerManager: the server list (actual, logic, warzone) read from etcd on demand.
package com.pelrovex.ml.core.server;

import com.google.inject.Inject;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.info.WarzoneServerInfo;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.operate.json.Json;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.ToIntFunction;

public class EtcdServerManager {
    @Inject
    private EtcdMgr etcdMgr;

    private <T> Map<Integer, T> read(String root, Class<T> type, ToIntFunction<T> id) {
        Map<Integer, T> map = new TreeMap<>();
        etcdMgr.getPrefixWithDelimiter(root).forEach(kv -> {
            T value = Json.from(kv.getValue().getBytes(), type);
            map.put(id.applyAsInt(value), value);
        });
        return map;
    }

    public Map<Integer, ActualServerInfo> getActualServers() {
        return read(Keys.Server.getActualRootKey(), ActualServerInfo.class, ActualServerInfo::getId);
    }

    public Map<Integer, LogicServerInfo> getLogicServers() {
        return read(Keys.Server.getLogicRootKey(), LogicServerInfo.class, LogicServerInfo::getId);
    }

    public Map<Integer, WarzoneServerInfo> getWarzones() {
        return read(Keys.Server.getWarzoneRootKey(), WarzoneServerInfo.class, WarzoneServerInfo::getId);
    }

    public Optional<ActualServerInfo> findActualServer(int actualServerId) {
        return Optional.ofNullable(Json.from(etcdMgr.getBytes(Keys.Server.getActualServerKey(actualServerId)), ActualServerInfo.class));
    }

    public Optional<LogicServerInfo> findLogicServer(int logicServerId) {
        return Optional.ofNullable(Json.from(etcdMgr.getBytes(Keys.Server.getLogicServerKey(logicServerId)), LogicServerInfo.class));
    }

    /** The actual server holding the logic server, or 0. */
    public int getActualIdByLogicalId(int logicServerId) {
        return getActualServers().values().stream()
                .filter(a -> a.getLogicServers().contains(logicServerId))
                .mapToInt(ActualServerInfo::getId).findFirst().orElse(0);
    }
}
