package com.pelrovex.ml.tools.model.player;

import com.pelrovex.ml.tools.model.PageQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 玩家反馈/举报列表查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class OpinionListData extends PageQuery {

    /** 处理状态, 为空时列出所有 */
    private String status;
}
