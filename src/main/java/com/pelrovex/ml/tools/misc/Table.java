/*
 * Paged table response holding a status code and message, one page of rows and a total count.
 */
package com.pelrovex.ml.tools.misc;

import com.pelrovex.ml.core.misc.Code;

import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 表格(分页)应答
 */
@Data
@AllArgsConstructor
public class Table {

    private int code;

    private String msg;

    private List<?> rows;

    private long total;

    public static Table of(int code, String msg, List<?> rows) {
        // Here total is just rows.size(), so it counts only this page; success(rows, total) takes
        // the full count. A null rows list throws NullPointerException.
        return new Table(code, msg, rows, rows.size());
    }

    public static Table of(int code, String msg) {
        return of(code, msg, Collections.emptyList());
    }

    public static Table of(Code code, List<?> rows) {
        return of(code.errcode(), code.message(), rows);
    }

    public static Table success(List<?> rows, long total) {
        return new Table(Code.OK.errcode(), Code.OK.message(), rows, total);
    }
}
