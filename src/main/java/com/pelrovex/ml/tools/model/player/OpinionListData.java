package com.pelrovex.ml.tools.model.player;

import lombok.Data;

/**
 * 玩家反馈/举报列表查询
 */
@Data
public class OpinionListData {

    /** 处理状态, 为空时列出所有 */
    private String status;

    private int pageNum = 1;

    private int pageSize = 10;
}
