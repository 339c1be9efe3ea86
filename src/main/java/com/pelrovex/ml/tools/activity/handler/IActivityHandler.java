/*
 * Contract for activity handlers: parse turns a filled workbook into a config, and writeTemplate
 * emits the blank sheets parse expects.
 */
package com.pelrovex.ml.tools.activity.handler;

import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;

public interface IActivityHandler {

    OperateActivityCfg parse(ExcelReader excelReader);

    void writeTemplate(ExcelWriter excelWriter);
}
