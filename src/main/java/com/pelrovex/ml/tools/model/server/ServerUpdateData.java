/*
 * Carries a status, a list of ids and a maxUsers count, with Lombok accessors.
 */
package com.pelrovex.ml.tools.model.server;

import java.util.List;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class ServerUpdateData {

    /**
     * Boxed, so it stays null when unset, while maxUsers defaults to 0.
     */
    private Integer status;

    private List<Integer> ids;

    private int maxUsers;
}
