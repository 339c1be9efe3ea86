package com.pelrovex.ml.tools.model.server;

import lombok.Data;

/**
 * 广播请求
 */
@Data
public class BroadcastInfoData {

    /** 实际服id, 为空或0时发往所有服 */
    private Integer actualServerId;

    /** 广播内容 */
    private String content;
}
