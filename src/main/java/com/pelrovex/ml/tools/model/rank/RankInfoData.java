package com.pelrovex.ml.tools.model.rank;

import lombok.Data;
import lombok.ToString;

/**
 * 排行榜基本数据
 */
@Data
@ToString
public class RankInfoData {

    /** 玩家ID */
    private String playerId;

    /** 玩家昵称 */
    private String playerName;

    /** 排名 */
    private Integer rankIng;

    /** 公会名称 */
    private String allianceName;

    /** 所在服务器ID */
    private Integer serverId;

    /** 排行数据值 */
    private String rankingValue;

    /** 排行榜类型 */
    private Integer rankingType;
}
