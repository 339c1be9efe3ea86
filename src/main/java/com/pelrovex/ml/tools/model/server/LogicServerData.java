package com.pelrovex.ml.tools.model.server;

import java.util.Date;

import lombok.Data;

/**
 * 逻辑服查询条件与展示数据
 */
@Data
public class LogicServerData {

    private Integer logicId;

    private Integer actualServerId;

    private String serverName;

    private Date openTime;

    private Date mergeTime;

    private Integer status;

    private int maxUsers;

    /** id范围, 如 1-100 */
    private String idRange;

    /** yyyy-MM-dd */
    private String beginTime;

    /** yyyy-MM-dd */
    private String endTime;

    private int pageNum = 1;

    private int pageSize = 10;

    public int getOffset() {
        return (pageNum - 1) * pageSize;
    }
}
