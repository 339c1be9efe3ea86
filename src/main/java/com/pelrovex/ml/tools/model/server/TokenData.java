package com.pelrovex.ml.tools.model.server;

import lombok.Data;
import lombok.ToString;

/**
 * 请求生成令牌数据
 */
@Data
@ToString
public class TokenData {

    /** 令牌有效期时长 */
    private int periodOfValidity;

}
