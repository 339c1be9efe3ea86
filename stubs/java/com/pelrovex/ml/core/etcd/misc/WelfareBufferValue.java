// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.misc.WelfareBufferValue: one welfare buffer's etcd value.
package com.pelrovex.ml.core.etcd.misc;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class WelfareBufferValue {
    private Long startTime;
    private Long endTime;
    private String params;
    private String viewParams;
}
