/*
 * Merge-plan request and filter: plan id and name, one target actual server, the servers merged
 * into it and an execution time. Paging comes from PageQuery, and a date range comes as strings.
 */
package com.pelrovex.ml.tools.model.merge;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.pelrovex.ml.tools.model.PageQuery;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 合服计划请求
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MergeServerPlanData extends PageQuery {

    private int id;

    private String planName;

    /** 合并到的实际服 */
    private int targetActualServerId;

    /** 被合并的实际服 */
    private List<Integer> mergeActualServerIds;

    /**
     * Jackson reads and writes execTime only in this pattern, with no zone or offset.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime execTime;

    /** yyyy-MM-dd */
    private String beginTime;

    /** yyyy-MM-dd */
    private String endTime;
}
