// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfgTask: condition-task activity configuration.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.pelrovex.ml.core.excel.ExcelProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class OperateActivityCfgTask extends OperateActivityCfg {

    private boolean dayReset;
    private List<TaskCfg> configs;

    @Data
    public static class TaskCfg {
        @ExcelProperty("任务ID")
        private int id;
        @ExcelProperty("任务类型")
        private int taskType;
        @ExcelProperty("目标值")
        private long target;
        @ExcelProperty("描述")
        private String desc;
        @ExcelProperty("奖励")
        private String rewards;
    }
}
