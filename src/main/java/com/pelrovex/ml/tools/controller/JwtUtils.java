package com.pelrovex.ml.tools.controller;

import com.auth0.jwt.algorithms.Algorithm;

public final class JwtUtils {

    /** 调试令牌签名算法, 与游戏服校验时使用的密钥一致 */
    public static final Algorithm ALGORITHM = Algorithm.HMAC256("pelrovex-gm-debug-token");

    private JwtUtils() {
    }
}
