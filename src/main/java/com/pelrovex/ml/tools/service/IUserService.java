package com.pelrovex.ml.tools.service;

import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.tools.model.player.PlayerInfoData;
import com.pelrovex.ml.tools.model.server.PropInfoData;

import java.util.List;

/**
 * 用户服务.
 *
 */
public interface IUserService {

    /**
     * 根据条件查用户.
     */
    List<PlayerInfoData> findPlayer(PlayerInfoData req);

    /**
     * 在线封禁用户
     */
    boolean onlineSealUser(PlayerInfoData req, LogicServerInfo info, ServerVersion version);

    /**
     * 离线封禁用户
     */
    boolean dbSealUser(PlayerInfoData req, LogicServerInfo info);

    /**
     * 查询在线列表
     */
    List<Long> getUserOnlineStatus(List<Long> userIds, int areaId, ServerVersion version);

    /**
     * 在线用户属性修改
     */
    void onlineUserPropsUpdate(PropInfoData propInfoData, LogicServerInfo info, ServerVersion version);

    /**
     * 离线用户属性修改
     */
    boolean dbUserPropsUpdate(PropInfoData req, LogicServerInfo logicServerInfo);

}
