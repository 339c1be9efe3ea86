/*
 * Catch-all Javalin handler for uncaught exceptions. It logs the request URL with the stack trace
 * and replies with status 500 without setting a body.
 */
package com.pelrovex.ml.tools;

import io.javalin.http.Context;
import io.javalin.http.ExceptionHandler;
import io.javalin.http.HttpCode;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultExceptionHandler implements ExceptionHandler<Exception> {
    private static final Logger log = LoggerFactory.getLogger(DefaultExceptionHandler.class);

    @Override
    public void handle(@NotNull Exception exception, @NotNull Context ctx) {
        log.error("{}", ctx.url(), exception);
        ctx.status(HttpCode.INTERNAL_SERVER_ERROR);
    }
}
