package com.pelrovex.ml.tools.model.server;

import lombok.Data;
import lombok.ToString;

/**
 * 请求生成邀请码数据
 */
@Data
@ToString
public class InvitationCodeData {

    /** 服务器编号 */
    private int serverId;

    /** 邀请码有效期时长 */
    private int termOfValidit;

}
