/*
 * Handles investment-fund activities. Unlike the handlers that build a new config object, it maps
 * the base sheet straight onto OperateActivityCfgInvestment, then attaches the rows of a second
 * sheet as its configs list.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgInvestment;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;

/**
 * 运营活动 - 投资基金活动
 */
@Activity(OperateActivityType.INVESTMENT)
public class OperateInvestmentHandler implements IActivityHandler {

    private static final String SHEET_COMMON = "基础配置";
    private static final String SHEET_CONFIG = "配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {
        // The first base-sheet row is the config that gets returned, and an empty sheet throws
        // here.
        OperateActivityCfgInvestment cfg = excelReader.readSheet(SHEET_COMMON, OperateActivityCfgInvestment.class).get(0);
        // Overwrites configs on that row object with one Cfg per row of the config sheet.
        cfg.setConfigs(excelReader.readSheet(SHEET_CONFIG, OperateActivityCfgInvestment.Cfg.class));
        return cfg;
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        excelWriter.writeSheet(SHEET_COMMON, OperateActivityCfgInvestment.class);
        excelWriter.writeSheet(SHEET_CONFIG, OperateActivityCfgInvestment.Cfg.class);
    }
}
