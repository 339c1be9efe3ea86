/*
 * Converts a magic-rewards workbook into an OperateActivityCfgMagicReward, and writes the matching
 * blank template. Both methods use the same two sheet-name constants, so a template filled in by
 * hand is exactly what parse reads back.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgMagicReward;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;
import com.pelrovex.ml.tools.activity.Background;

import java.util.List;

@Activity(OperateActivityType.MAGIC_REWARDS)
public class MagicRewardHandler implements IActivityHandler {

    /**
     * 背景图变量名
     */
    private static final String SHEET_BACKGROUND = "背景图";

    /**
     * 奖励配置变量名
     */
    public static final String SHEET_AWARDS = "奖励配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {
        OperateActivityCfgMagicReward rewards = new OperateActivityCfgMagicReward();
        // 背景图
        Background background = excelReader.readSheet(SHEET_BACKGROUND, Background.class).get(0);
        // Only the first row of the background sheet counts; extra rows are ignored, and an empty
        // sheet makes get(0) throw IndexOutOfBoundsException.
        rewards.setBackgroundIcon(background.getBackIcon());
        // 奖励配置
        List<OperateActivityCfgMagicReward.Cfg> cfg = excelReader.readSheet(SHEET_AWARDS, OperateActivityCfgMagicReward.Cfg.class);
        // Every row read from the rewards sheet becomes one Cfg entry; an empty sheet leaves an
        // empty list.
        rewards.setConfigs(cfg);
        return rewards;
    }

    /**
     * Writes headers only, with no data rows, from the same row classes parse reads.
     */
    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        // 写抬头
        excelWriter.writeSheet(SHEET_BACKGROUND, Background.class);
        // 空白表头
        excelWriter.writeSheet(SHEET_AWARDS, OperateActivityCfgMagicReward.Cfg.class);
    }
}
