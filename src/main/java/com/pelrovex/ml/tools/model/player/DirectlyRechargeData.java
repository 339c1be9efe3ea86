package com.pelrovex.ml.tools.model.player;

import lombok.Data;

/**
 * 直充请求
 */
@Data
public class DirectlyRechargeData {

    /** 实际服id */
    private int actualServerId;

    /** 玩家id */
    private long userId;

    /** 充值档位(RechargeDict id) */
    private int productId;
}
