// Stand-in for the game's table row class com.pelrovex.ml.common.dict.PropsDict: one item of the props table.
package com.pelrovex.ml.common.dict;

import lombok.Data;

@Data
public class PropsDict {
    private int id;
    /** key into the language table */
    private String name;
    private int maxStack;
}
