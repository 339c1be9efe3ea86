/*
 * One bag item of a player on a logic server: unique id, table id, name and count.
 */
package com.pelrovex.ml.tools.model.server;

import lombok.Data;

/**
 * 玩家背包道具
 */
@Data
public class PropInfoData {

    private Integer logicId;

    private Long playerId;

    /** 道具唯一id */
    private Long onlyId;

    /** 道具表id */
    private Long id;

    private String name;

    private Long number;
}
