// Stand-in for the game's table row class com.pelrovex.ml.common.dict.RechargeDict: one product of the recharge table.
package com.pelrovex.ml.common.dict;

import lombok.Data;

@Data
public class RechargeDict {
    private int id;
    private String name;
    private int price;
}
