/*
 * Builds an exchange activity config from two sheets. A base sheet supplies the background icon,
 * and each row of an awards sheet becomes one exchange entry. writeTemplate writes the same two
 * sheets with headers from the same row classes, so the template matches parse.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgExchange;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;
import com.pelrovex.ml.tools.activity.Background;

import java.util.List;

/**
 * 兑换配置
 */
@Activity(OperateActivityType.EXCHANGE)
public class OperateExchangeConfigHandler implements IActivityHandler {

    private static final String SHEET_COMMON = "基础配置";
    private static final String SHEET_AWARDS = "奖励配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {
        OperateActivityCfgExchange exchangeCfg = new OperateActivityCfgExchange();
        // The base sheet is read through Background, so only its background column is mapped; the
        // first row gives the icon, and an empty sheet throws.
        exchangeCfg.setBackgroundIcon(excelReader.readSheet(SHEET_COMMON, Background.class).get(0).getBackIcon());
        List<OperateActivityCfgExchange.ExchangeCfg> cfgList = excelReader.readSheet(SHEET_AWARDS, OperateActivityCfgExchange.ExchangeCfg.class);
        // The list from readSheet is stored as is, one ExchangeCfg per awards row.
        exchangeCfg.setConfigs(cfgList);
        return exchangeCfg;
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        excelWriter.writeSheet(SHEET_COMMON, Background.class);
        excelWriter.writeSheet(SHEET_AWARDS, OperateActivityCfgExchange.ExchangeCfg.class);
    }
}
