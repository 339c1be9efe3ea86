/*
 * Declares reading and replacing logic-server info keyed by logic-server id.
 */
package com.pelrovex.ml.tools.service;

import com.pelrovex.ml.core.etcd.info.LogicServerInfo;

/**
 * 逻辑服务服务.
 *
 */
public interface IServerListService {

    void updateLogicServerInfo(LogicServerInfo logicServerInfo);

    LogicServerInfo getLogicServerInfo(int logicServerId);
}
