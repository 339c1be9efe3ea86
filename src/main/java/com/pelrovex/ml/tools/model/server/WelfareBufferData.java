/*
 * Welfare buff on a server: buff id, a start/end time, raw params and display params.
 */
package com.pelrovex.ml.tools.model.server;

import lombok.Data;

/**
 * 区服福利BUFF
 */
@Data
public class WelfareBufferData {

    private int serverId;

    private int bufferId;

    private Long startTime;

    private Long endTime;

    /** 参数, 逗号分隔 */
    private String params;

    /** 展示参数 */
    private String viewParams;
}
