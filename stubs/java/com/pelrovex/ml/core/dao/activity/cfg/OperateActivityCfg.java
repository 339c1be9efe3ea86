// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg: the configuration of an activity, one subclass per type.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.pelrovex.ml.core.excel.ExcelProperty;

import lombok.Data;

@Data
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "_t")
@JsonSubTypes({
        @JsonSubTypes.Type(OperateActivityCfgTask.class),
        @JsonSubTypes.Type(OperateActivityCfgGiftPack.class),
        @JsonSubTypes.Type(OperateActivityCfgExchange.class),
        @JsonSubTypes.Type(OperateActivityCfgInvestment.class),
        @JsonSubTypes.Type(OperateActivityCfgRank.class),
        @JsonSubTypes.Type(OperateActivityCfgMagicReward.class),
        @JsonSubTypes.Type(OperateActivityCfgConstellationLottery.class)
})
public abstract class OperateActivityCfg {

    @ExcelProperty("背景图")
    private String backgroundIcon;
}
