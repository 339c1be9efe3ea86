/*
 * Logic-server list filter and display row in one: ids, name, open and merge times, status,
 * capacity, an id-range text and a date range.
 */
package com.pelrovex.ml.tools.model.server;

import com.pelrovex.ml.tools.model.PageQuery;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 逻辑服查询条件与展示数据
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LogicServerData extends PageQuery {

    private Integer logicId;

    private Integer actualServerId;

    private String serverName;

    private Date openTime;

    private Date mergeTime;

    private Integer status;

    /**
     * Being a primitive, it reads 0 when unset, while the boxed fields stay null.
     */
    private int maxUsers;

    /** id范围, 如 1-100 */
    private String idRange;

    /** yyyy-MM-dd */
    private String beginTime;

    /** yyyy-MM-dd */
    private String endTime;
}
