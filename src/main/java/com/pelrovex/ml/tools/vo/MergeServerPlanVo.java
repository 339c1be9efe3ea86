/*
 * Holds one server-merge plan record, with suitServerId starting as an empty list rather than
 * null.
 */
package com.pelrovex.ml.tools.vo;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.pelrovex.ml.core.misc.App;
import com.google.common.collect.Lists;
import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString from every field.
 */
@Data
public class MergeServerPlanVo {
    private int id;
    private App app;
    // 实际需要合并的服
    private String actualServerId;
    // 适合合并的服
    private List<String> suitServerId = Lists.newArrayList();
    // 是否已完成
    private boolean state;
    // 检测的时间
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime suitTime;
}
