/*
 * Issues short-lived JWTs for debugging. The request gives a lifetime in minutes, capped at 30.
 * The token carries the current app's number in an "app" claim together with issue and expiry
 * times, and is signed with JwtUtils.ALGORITHM.
 */
package com.pelrovex.ml.tools.controller;

import com.auth0.jwt.JWT;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.TokenData;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.time.Instant;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TokenController implements EndpointGroup {

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/token", () -> {
            // 生成调试版TOKEN,TOKEN的有效期最长为30分钟
            ApiBuilder.post("/generate", this::generateDebugToken);
        });
    }

    public void generateDebugToken(Context ctx) {
        TokenData tokenData = ctx.bodyAsClass(TokenData.class);
        // Only the upper bound is checked here. For example, 15 minutes becomes 900000 ms, which
        // is added to the current instant below.
        if (tokenData.getPeriodOfValidity() > 30) {
            ctx.json(Rsp.error("token有效期不能超过30分钟"));
            return;
        }
        // 生成token
        App app = App.current();
        long expires = TimeUnit.MINUTES.toMillis(tokenData.getPeriodOfValidity());
        // Instant.now() is read separately for the issue time and the expiry base, so the two can
        // differ by a few milliseconds.
        String jwt = JWT.create()
                .withClaim("app", app.getNumber())
                .withIssuedAt(Date.from(Instant.now()))
                .withExpiresAt(Date.from(Instant.now()
                        .plusMillis(expires)))
                .sign(JwtUtils.ALGORITHM);
        ctx.json(Rsp.success("成功", jwt));
    }

    /**
     * Prints a 30-minute token for App.MUD_206 to standard output, independent of any request.
     */
    public static void main(String[] args) {
        String jwt = JWT.create()
                .withClaim("app", App.MUD_206.getNumber())
                .withIssuedAt(Date.from(Instant.now()))
                .withExpiresAt(Date.from(Instant.now()
                        .plusMillis(TimeUnit.MINUTES.toMillis(30))))
                .sign(JwtUtils.ALGORITHM);
        System.out.println(jwt);
    }
}
