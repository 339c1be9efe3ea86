/*
 * Handles constellation-lottery activities with a single sheet. writeTemplate builds its header
 * from OperateActivityCfgConstellationLottery, and parse reads the filled sheet straight back into
 * that class.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgConstellationLottery;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;

@Activity(OperateActivityType.CONSTELLATION_LOTTERY)
public class OperateConstellationLotteryHandler implements IActivityHandler {

    private static final String SHEET_NAME = "星座抽奖配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {
        // The whole config comes from the first data row; later rows are ignored, and a sheet with
        // no rows makes get(0) throw.
        return excelReader.readSheet(SHEET_NAME, OperateActivityCfgConstellationLottery.class).get(0);
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        excelWriter.writeSheet(SHEET_NAME, OperateActivityCfgConstellationLottery.class);
    }
}
