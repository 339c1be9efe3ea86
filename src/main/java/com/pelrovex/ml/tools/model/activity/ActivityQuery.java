/*
 * Filter for the activity list: paging, type, name and a begin/end window in milliseconds.
 */
package com.pelrovex.ml.tools.model.activity;

import com.pelrovex.ml.tools.model.PageQuery;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 活动列表查询
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ActivityQuery extends PageQuery {

    /** 活动类型, 0 为全部 */
    private int type;

    private String name;

    /** 开始时间(毫秒), 活动开始不早于此时间 */
    private Long beginTime;

    /** 结束时间(毫秒), 活动结束不晚于此时间 */
    private Long endTime;
}
