/*
 * Static lookup of recharge config entries by id through an injected dictionary accessor.
 */
package com.pelrovex.ml.tools.utils;

import com.pelrovex.ml.common.dict.RechargeDict;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.google.inject.Inject;

/**
 * 静态访问游戏配置表, 由 SystemModule 静态注入, 热更新后重新设置
 */
public final class ExcelMgr {

    private static volatile IDictAccessor dictAccessor;

    private ExcelMgr() {
    }

    @Inject
    public static void setup(IDictAccessor accessor) {
        dictAccessor = accessor;
    }

    public static RechargeDict getRechargeDictById(int id) {
        // The holder is read on each call, so lookups see the accessor setup stored last; before
        // setup this throws NullPointerException.
        return dictAccessor.getHolder().getRecharge().get(id);
    }
}
