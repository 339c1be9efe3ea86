/*
 * Reads a gift-pack activity config from two sheets and writes the blank two-sheet template for
 * it. The base sheet gives the background icon through Background, and each row of the gift sheet
 * becomes one GiftCfg. Both methods share the sheet-name constants, so their sheets and headers
 * line up.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgGiftPack;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.tools.activity.Activity;
import com.pelrovex.ml.tools.activity.Background;

import java.util.List;

/**
 * 活动 - 礼包配置
 */
@Activity(OperateActivityType.GIFT_PACK)
public class OperateGiftPackConfigHandler implements IActivityHandler {

    /**
     * 通用配置变量名
     */
    private static final String SHEET_COMMON = "基础配置";

    /**
     * 礼包配置变量名
     */
    private static final String SHEET_GIFT = "礼包配置";

    @Override
    public OperateActivityCfg parse(ExcelReader excelReader) {

        OperateActivityCfgGiftPack giftPack = new OperateActivityCfgGiftPack();

        // 背景图
        Background background = excelReader.readSheet(SHEET_COMMON, Background.class).get(0);
        // Only the first base-sheet row is used; if that sheet has no rows, get(0) throws before
        // any gift rows are read.
        giftPack.setBackgroundIcon(background.getBackIcon());

        // 礼包配置列表
        List<OperateActivityCfgGiftPack.GiftCfg> giftCfgList = excelReader.readSheet(SHEET_GIFT, OperateActivityCfgGiftPack.GiftCfg.class);

        // One GiftCfg per gift-sheet row; no filtering or validation happens here.
        giftPack.setConfigs(giftCfgList);
        return giftPack;
    }

    @Override
    public void writeTemplate(ExcelWriter excelWriter) {
        // Uses the Background class for the base-sheet header, matching the class parse reads it
        // with.
        excelWriter.writeSheet(SHEET_COMMON, Background.class);
        excelWriter.writeSheet(SHEET_GIFT, OperateActivityCfgGiftPack.GiftCfg.class);
    }
}
