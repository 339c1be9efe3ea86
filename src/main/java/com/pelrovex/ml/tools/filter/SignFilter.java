/*
 * Guards routes whose path starts with /proxy by checking an HMAC-MD5 signature sent in the sign
 * header, while other paths go straight to their handler. The signed bytes are the path, then the
 * query string rebuilt by getQueryParam, then the raw body unless the request is multipart. The
 * key is the operate secret key from the injected settings.
 */
package com.pelrovex.ml.tools.filter;

import com.pelrovex.ml.tools.AppSettings;
import com.google.common.hash.Hashing;
import com.google.inject.Inject;

import io.javalin.core.security.AccessManager;
import io.javalin.core.security.RouteRole;
import io.javalin.http.Context;
import io.javalin.http.Handler;
import io.javalin.http.HttpCode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignFilter implements AccessManager {

    private static final Logger log = LoggerFactory.getLogger(SignFilter.class);

    @Inject
    private AppSettings settings;

    @Override
    public void manage(@NotNull Handler handler, @NotNull Context ctx, @NotNull Set<RouteRole> routeRoles) throws Exception {

        if (!ctx.path().startsWith("/proxy")) {
            log.info("the path {} not check sign", ctx.path());

            handler.handle(ctx);
            return;
        }

        // 上传文件的请求只签路径和参数: 读取请求体后无法再解析上传的文件
        boolean multipart = ctx.isMultipart() || ctx.isMultipartFormData();

        // A missing header gives null, which never equals the computed hex string, so such a
        // request is rejected.
        String sign = ctx.header("sign");

        // 计算请求签名
        byte[] request = (ctx.path() + getQueryParam(ctx)).getBytes(StandardCharsets.UTF_8);
        byte[] body = multipart ? null : ctx.bodyAsBytes();
        byte[] allBytes = ArrayUtils.addAll(request, body);

        String check = Hashing.hmacMd5(settings.getOperate().getSecretKey().getBytes(StandardCharsets.UTF_8))
                .hashBytes(allBytes)
                .toString();

        if (!check.equals(sign)) {
            // Rejection sets 401 and returns without calling the handler.
            ctx.status(HttpCode.UNAUTHORIZED);
            log.warn("sign check fail, pre {} ", sign);
            return;
        }

        log.info("{} sign check success", ctx.url());
        if (body != null) {
            log.info("Request body: {}", new String(body, StandardCharsets.UTF_8));
        }
        handler.handle(ctx);
    }

    /**
     * Each key becomes key=value with only its first value URL-encoded, joined by & in the map's
     * iteration order; keys a=1 and b=x y give a=1&b=x+y.
     */
    private String getQueryParam(Context ctx) {
        StringBuilder result = new StringBuilder();
        int size = ctx.queryParamMap().size();
        int index = 0;
        for (Map.Entry<String, List<String>> entry : ctx.queryParamMap().entrySet()) {
            result.append(entry.getKey());
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue().get(0), StandardCharsets.UTF_8));

            if (index++ != size - 1) result.append("&");
        }
        return result.toString();
    }
}
