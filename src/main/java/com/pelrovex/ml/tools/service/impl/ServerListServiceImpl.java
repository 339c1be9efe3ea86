/*
 * Stores and reads a logic server's info in etcd as JSON bytes. Both methods build the key from
 * the server id with the same helper, so getLogicServerInfo reads back what updateLogicServerInfo
 * wrote for that id.
 */
package com.pelrovex.ml.tools.service.impl;

import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.tools.service.IServerListService;
import com.pelrovex.operate.json.Json;
import com.google.inject.Inject;

public class ServerListServiceImpl implements IServerListService {

    @Inject
    private EtcdMgr etcdMgr;

    @Override
    public void updateLogicServerInfo(LogicServerInfo info) {
        etcdMgr.set(Keys.Server.getLogicServerKey(info.getId()), Json.toBytes(info));
    }

    @Override
    public LogicServerInfo getLogicServerInfo(int serverId) {
        return Json.from(etcdMgr.getBytes(Keys.Server.getLogicServerKey(serverId)), LogicServerInfo.class);
    }
}
