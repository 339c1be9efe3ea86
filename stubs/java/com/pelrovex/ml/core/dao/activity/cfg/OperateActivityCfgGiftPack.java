// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgGiftPack: gift-pack activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgGiftPack extends OperateActivityCfg {

    private List<GiftCfg> configs;

    @Data
    public static class GiftCfg {
        @ExcelProperty("礼包ID")
        private int id;
        @ExcelProperty("名称")
        private String name;
        @ExcelProperty("充值档位")
        private int rechargeId;
        @ExcelProperty("限购次数")
        private int limit;
        @ExcelProperty("奖励")
        private String rewards;
    }
}
