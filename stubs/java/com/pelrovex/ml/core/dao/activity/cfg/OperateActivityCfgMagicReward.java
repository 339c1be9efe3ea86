// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgMagicReward: magic-reward activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgMagicReward extends OperateActivityCfg {

    private List<Cfg> configs;

    @Data
    public static class Cfg {
        @ExcelProperty("品质")
        private int quality;
        @ExcelProperty("消耗")
        private String consume;
        @ExcelProperty("奖励")
        private String rewards;
    }
}
