/*
 * Builds a condition-task activity config. A private CommonConfig row carries the base settings
 * (background icon and daily-reset flag), which are copied onto a new OperateActivityCfgTask. The
 * award sheet's rows then become its task list. writeTemplate writes headers from those same two
 * classes, so the template matches parse.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgTask;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelProperty;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;
import lombok.Data;

import java.util.List;

/**
 * 运营活动 - 条件任务配置
 */
@Activity(OperateActivityType.CONDITION)
public class OperateTaskConfigHandler implements IActivityHandler {

    /**
     * 通用配置变量名
     */
    private static final String SHEET_COMMON = "基础配置";

    /**
     * 奖励配置变量名
     */
    private static final String SHEET_AWARDS = "奖励配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {

        OperateActivityCfgTask task = new OperateActivityCfgTask();

        // 基础信息
        CommonConfig commonConfig = excelReader.readSheet(SHEET_COMMON, CommonConfig.class).get(0);
        task.setBackgroundIcon(commonConfig.getBackground());
        // Lombok names the getter for the primitive boolean isDailyReset; the value is copied into
        // dayReset.
        task.setDayReset(commonConfig.isDailyReset());

        // 配置信息
        List<OperateActivityCfgTask.TaskCfg> taskCfgList = excelReader.readSheet(SHEET_AWARDS, OperateActivityCfgTask.TaskCfg.class);
        // One TaskCfg per award-sheet row, in the list readSheet returns.
        task.setConfigs(taskCfgList);

        return task;
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        excelWriter.writeSheet(SHEET_COMMON, CommonConfig.class);
        excelWriter.writeSheet(SHEET_AWARDS, OperateActivityCfgTask.TaskCfg.class);
    }

    /**
     * Row shape of the base sheet, used only here for both reading and template headers. Its
     * column titles are the background image and whether to reset daily.
     */
    @Data
    private static class CommonConfig {

        @ExcelProperty("背景图")
        private String background;

        /**
         * A primitive boolean, so the field defaults to false unless the reader sets it.
         */
        @ExcelProperty("是否每日重置")
        private boolean dailyReset;
    }
}
