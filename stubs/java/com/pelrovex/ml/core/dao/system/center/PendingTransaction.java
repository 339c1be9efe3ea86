// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.PendingTransaction: a recharge paid but not yet delivered to the player.
package com.pelrovex.ml.core.dao.system.center;

import lombok.Data;

@Data
public class PendingTransaction {
    private String orderId;
    private long playerGuid;
    private int productId;
    private long timestamp;
}
