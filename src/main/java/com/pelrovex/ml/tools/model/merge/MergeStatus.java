/*
 * Lifecycle states of a merge plan, written to JSON as their int codes; of turns a stored code
 * back into a constant.
 */
package com.pelrovex.ml.tools.model.merge;

import com.fasterxml.jackson.annotation.JsonValue;

public enum MergeStatus {

    /**
     * 待执行
     */
    TO_BE_EXECUTED(1),


    /**
     * 执行中
     */
    RUNNING(2),
    /**
     * 执行成功
     */
    SUCCESS(3),
    /**
     * 执行失败
     */
    FAIL(4),
    ;
    private final int value;

    MergeStatus(int value) {
        this.value = value;
    }

    @JsonValue
    public int getValue() {
        return value;
    }

    public static MergeStatus of(int value) {
        // Scans all constants, and an unknown code such as 0 or 5 throws instead of returning
        // null.
        for (MergeStatus mergeStatus : values()) {
            if (mergeStatus.value == value) {
                return mergeStatus;
            }
        }
        throw new RuntimeException("ServerState 未定义的区服类型:" + value);
    }
}
