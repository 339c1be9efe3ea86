/*
 * Handles recharge-rank activities. Like the investment handler, it maps the base sheet directly
 * onto OperateActivityCfgRank and fills its configs from a second sheet. The template uses the
 * same two classes.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgRank;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;

/**
 * 充值排行榜活动类型
 */
@Activity(OperateActivityType.RECHARGE_RANK)
public class OperateRankConfigHandler implements IActivityHandler {

    private static final String SHEET_COMMON = "基础配置";
    private static final String SHEET_CONFIG = "配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {
        // The first base-sheet row becomes the returned config; a sheet with no rows makes get(0)
        // throw.
        OperateActivityCfgRank cfg = excelReader.readSheet(SHEET_COMMON, OperateActivityCfgRank.class).get(0);
        // Each row of the config sheet becomes one Cfg, replacing whatever configs the base row
        // held.
        cfg.setConfigs(excelReader.readSheet(SHEET_CONFIG, OperateActivityCfgRank.Cfg.class));
        return cfg;
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        excelWriter.writeSheet(SHEET_COMMON, OperateActivityCfgRank.class);
        excelWriter.writeSheet(SHEET_CONFIG, OperateActivityCfgRank.Cfg.class);
    }
}
