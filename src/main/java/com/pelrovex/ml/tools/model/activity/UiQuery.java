package com.pelrovex.ml.tools.model.activity;

import lombok.Data;

/**
 * 活动入口列表查询
 */
@Data
public class UiQuery {

    /** 入口类型, 0 为全部 */
    private int type;

    private String name;

    private int pageNum = 1;

    private int pageSize = 10;

    public int getOffset() {
        return (pageNum - 1) * pageSize;
    }
}
