/*
 * Uniform response envelope of code, message and payload. Its factories take the code and default
 * message from Code.OK or Code.INTERNAL_ERROR, so handlers return one shape for success and
 * failure.
 */
package com.pelrovex.ml.tools.misc;

import com.pelrovex.ml.core.misc.Code;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 通用应答
 */
@Data
@AllArgsConstructor
public class Rsp {

    private int code;

    private String msg;

    private Object data;

    public static Rsp of(int code, String msg, Object data) {
        return new Rsp(code, msg, data);
    }

    /**
     * Maps true to OK and false to INTERNAL_ERROR, each with its default message and no data.
     */
    public static Rsp of(boolean successful) {
        return successful ? success() : error();
    }

    public static Rsp success() {
        return success(Code.OK.message(), null);
    }

    public static Rsp success(String msg) {
        return success(msg, null);
    }

    /**
     * A String argument resolves to success(String) instead, so a string payload ends up in msg
     * and data stays null.
     */
    public static Rsp success(Object data) {
        return success(Code.OK.message(), data);
    }

    public static Rsp success(String msg, Object data) {
        return of(Code.OK.errcode(), msg, data);
    }

    public static Rsp error() {
        return error(Code.INTERNAL_ERROR.message());
    }

    public static Rsp error(String msg) {
        return of(Code.INTERNAL_ERROR.errcode(), msg, null);
    }
}
