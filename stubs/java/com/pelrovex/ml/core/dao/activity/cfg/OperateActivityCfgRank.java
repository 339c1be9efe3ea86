// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgRank: recharge-rank activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgRank extends OperateActivityCfg {

    @ExcelProperty("上榜最低充值")
    private long minValue;
    private List<Cfg> configs;

    @Data
    public static class Cfg {
        @ExcelProperty("起始名次")
        private int rankFrom;
        @ExcelProperty("结束名次")
        private int rankTo;
        @ExcelProperty("奖励")
        private String rewards;
    }
}
