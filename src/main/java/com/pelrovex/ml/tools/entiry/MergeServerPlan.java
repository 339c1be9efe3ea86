/*
 * Holds one server-merge plan: the target server id, the ids of servers merged into it, a state
 * code, a log text and two timestamps. Lombok generates accessors, and its setters return this so
 * calls can be chained.
 */
package com.pelrovex.ml.tools.entiry;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.FieldNameConstants;

/**
 * 合服计划
 *
 */
@Data
@NoArgsConstructor
@Accessors(chain = true)
@FieldNameConstants
public class MergeServerPlan {

    private int id;
    private String planName;
    private int actualServerId;
    /**
     * Final and created empty, so it has no setter and the constructor leaves it empty; callers
     * add ids through the getter.
     */
    private final Set<Integer> mergeActualServerIds = Sets.newHashSet();
    private int state;
    private String log;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime executeTime;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime createTime;

    public MergeServerPlan(int id, String planName, int actualServerId, int state, String log, LocalDateTime executeTime, LocalDateTime createTime) {
        this.id = id;
        this.planName = planName;
        this.actualServerId = actualServerId;
        this.state = state;
        this.log = log;
        this.executeTime = executeTime;
        this.createTime = createTime;
    }
}
