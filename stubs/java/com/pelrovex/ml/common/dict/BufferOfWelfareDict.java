// Stand-in for the game's table row class com.pelrovex.ml.common.dict.BufferOfWelfareDict: one server welfare buffer of its table.
package com.pelrovex.ml.common.dict;

import lombok.Data;

@Data
public class BufferOfWelfareDict {
    private int id;
    private String name;
    private int paramSize;
}
