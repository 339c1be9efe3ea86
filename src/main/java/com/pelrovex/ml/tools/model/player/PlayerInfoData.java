package com.pelrovex.ml.tools.model.player;

import lombok.Data;

/**
 * Every field is a boxed type, so an unset value is null, not 0.
 */
@Data
public class PlayerInfoData {

    /**
     * 逻辑服id
     */
    private Integer logicId;

    /**
     * 实际区服id
     */
    private Integer actualServerId;

    /**
     * 玩家id
     */
    private Long playerId;

    /**
     * 玩家名称
     */
    private String playerName;

    /**
     * 等级
     */
    private Integer level;
    /**
     * 经验
     */
    private Long experience;

    /**
     * vip 等级 int
     */
    private Integer vipLevel;
    /**
     * 战斗力 long
     */
    private Long combatPower;
    /**
     * 在线状态 int
     */
    private Integer onlineStatus;

    /**
     * 聊天禁言状态
     */
    private Integer chatStatus;
    /**
     * 封号状态
     */
    private Integer sealUserStatus;

}
