// Stand-in for the maker's shared library enum com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType: the operation activity types.
package com.pelrovex.ml.core.dao.activity.cfg;

import java.util.Arrays;

import lombok.Getter;

@Getter
public enum OperateActivityType {
    CONDITION(1, "条件任务"),
    GIFT_PACK(2, "礼包"),
    EXCHANGE(3, "兑换"),
    INVESTMENT(4, "投资基金"),
    RECHARGE_RANK(5, "充值排行榜"),
    MAGIC_REWARDS(6, "魔法奖励"),
    CONSTELLATION_LOTTERY(7, "星座抽奖");

    private final int number;
    private final String desc;

    OperateActivityType(int number, String desc) {
        this.number = number;
        this.desc = desc;
    }

    public static OperateActivityType of(int number) {
        return Arrays.stream(values()).filter(t -> t.number == number).findFirst().orElse(null);
    }
}
