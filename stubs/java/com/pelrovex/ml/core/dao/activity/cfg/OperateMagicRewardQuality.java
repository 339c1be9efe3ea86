// Stand-in for the maker's shared library enum com.pelrovex.ml.core.dao.activity.cfg.OperateMagicRewardQuality: reward qualities of the magic-reward activity.
package com.pelrovex.ml.core.dao.activity.cfg;

import lombok.Getter;

@Getter
public enum OperateMagicRewardQuality {
    NORMAL(1, "普通"),
    RARE(2, "稀有"),
    EPIC(3, "史诗"),
    LEGEND(4, "传说");

    private final int number;
    private final String desc;

    OperateMagicRewardQuality(int number, String desc) {
        this.number = number;
        this.desc = desc;
    }
}
