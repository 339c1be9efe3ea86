// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgConstellationLottery: constellation-lottery activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgConstellationLottery extends OperateActivityCfg {

    @ExcelProperty("抽奖消耗")
    private String consume;
    @ExcelProperty("奖池")
    private String pool;
}
