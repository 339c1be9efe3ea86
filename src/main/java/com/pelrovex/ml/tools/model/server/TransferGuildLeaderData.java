package com.pelrovex.ml.tools.model.server;

import lombok.Data;
import lombok.ToString;

/**
 * 请求转移会长
 */
@Data
@ToString
public class TransferGuildLeaderData {

    /** 服务器编号 */
    private int serverId;
    /** 原会长 */
    private long guid;
    
    /** 新会长 */
    private long target;

}
