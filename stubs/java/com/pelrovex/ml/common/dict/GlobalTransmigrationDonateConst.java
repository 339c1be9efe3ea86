// Stand-in for the game's global table com.pelrovex.ml.common.dict.GlobalTransmigrationDonateConst: transmigration donate values, set from its table.
package com.pelrovex.ml.common.dict;

public final class GlobalTransmigrationDonateConst {
    public static int TYPE_BOSS;
}
