// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgExchange: exchange activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgExchange extends OperateActivityCfg {

    private List<ExchangeCfg> configs;

    @Data
    public static class ExchangeCfg {
        @ExcelProperty("兑换ID")
        private int id;
        @ExcelProperty("消耗")
        private String consume;
        @ExcelProperty("奖励")
        private String rewards;
        @ExcelProperty("限兑次数")
        private int limit;
    }
}
