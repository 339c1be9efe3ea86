/*
 * Request body whose role must be positive under Bean Validation; tel carries no constraint.
 */
package com.pelrovex.ml.tools.model.nonstanndard;

import javax.validation.constraints.Positive;

import lombok.Data;

@Data
public class ConvertToMobileAccount {

    /**
     * 角色id
     */
    @Positive
    private long role;

    /**
     * 手机号
     */
    private String tel;
}
