// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.RedEnvelope: a red envelope a player handed out.
package com.pelrovex.ml.core.dao.system.center;

import lombok.Data;

@Data
public class RedEnvelope {
    private long guid;
    private long owner;
    private long amount;
    private int count;
    private long timestamp;
}
