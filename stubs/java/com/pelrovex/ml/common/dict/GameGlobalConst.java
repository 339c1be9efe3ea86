// Stand-in for the game's global table com.pelrovex.ml.common.dict.GameGlobalConst: global values, set from the table GameGlobalConst.
package com.pelrovex.ml.common.dict;

public final class GameGlobalConst {
    public static int idCurrencyDiamond;
    public static int idCurrencyDiamondBind;
    public static int idCurrencyIngots;
    public static int idCurrencyGold;
    /** "propsId:count;..." */
    public static String CHANGE_NAME_CONSUME;
}
