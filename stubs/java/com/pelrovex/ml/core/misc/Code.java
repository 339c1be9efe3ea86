// Stand-in for the maker's shared library class com.pelrovex.ml.core.misc.Code: result codes of API answers.
package com.pelrovex.ml.core.misc;

public enum Code {
    OK(0, "成功"),
    PARAM_INVALID(1, "参数错误"),
    INTERNAL_ERROR(2, "内部错误");

    private final int errcode;
    private final String message;

    Code(int errcode, String message) {
        this.errcode = errcode;
        this.message = message;
    }

    public int errcode() {
        return errcode;
    }

    public String message() {
        return message;
    }
}
