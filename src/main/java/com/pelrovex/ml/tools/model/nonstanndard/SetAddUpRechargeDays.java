/*
 * Role, server and recharge-day count, each rejected by validation when zero or negative.
 */
package com.pelrovex.ml.tools.model.nonstanndard;

import javax.validation.constraints.Positive;

import lombok.Data;

@Data
public class SetAddUpRechargeDays {


    /**
     * 角色id
     */
    @Positive
    private long role;

    /**
     * 区服id
     */
    @Positive
    private int server;

    /**
     * 充值天数
     */
    @Positive
    private int days;
}
