/*
 * Holds one HMAC256 algorithm, built once when the class is first initialized, from
 * config/app.conf. The file is read relative to the working directory, under the profile named by
 * the env system property, so that property must be set before first use.
 */
package com.pelrovex.ml.tools.controller;

import com.auth0.jwt.algorithms.Algorithm;
import com.pelrovex.ml.core.settings.HoconReader;
import com.pelrovex.ml.core.settings.Profile;
import com.pelrovex.ml.tools.AppSettings;

import java.io.File;

public final class JwtUtils {

    /** 调试令牌签名算法, 密钥取自 config/app.conf 的 operate.debugTokenKey, 与游戏服校验时使用的密钥一致 */
    public static final Algorithm ALGORITHM = Algorithm.HMAC256(HoconReader.from(
            Profile.getProfile(new File("config/app.conf"), System.getProperty("env")), AppSettings.class)
            .getOperate().getDebugTokenKey());

    private JwtUtils() {
    }
}
