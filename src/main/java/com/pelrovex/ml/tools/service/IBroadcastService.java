package com.pelrovex.ml.tools.service;

import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.BroadcastInfoData;

/**
 * 广播服务.
 *
 */
public interface IBroadcastService {

    /**
     * 发送广播.
     */
    Rsp send(BroadcastInfoData req, ServerVersion version);
}
