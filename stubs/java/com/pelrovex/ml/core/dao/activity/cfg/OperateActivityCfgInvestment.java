// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgInvestment: investment-fund activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgInvestment extends OperateActivityCfg {

    @ExcelProperty("充值档位")
    private int rechargeId;
    private List<Cfg> configs;

    @Data
    public static class Cfg {
        @ExcelProperty("天数")
        private int day;
        @ExcelProperty("奖励")
        private String rewards;
    }
}
