/*
 * Filter for the activity-entry list, adding a type and a name to paging.
 */
package com.pelrovex.ml.tools.model.activity;

import com.pelrovex.ml.tools.model.PageQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动入口列表查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class UiQuery extends PageQuery {

    /** 入口类型, 0 为全部 */
    private int type;

    private String name;
}
