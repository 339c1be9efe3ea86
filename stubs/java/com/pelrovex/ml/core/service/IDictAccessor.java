// Stand-in for the maker's shared library interface com.pelrovex.ml.core.service.IDictAccessor: access to the game tables, reloadable.
package com.pelrovex.ml.core.service;

import com.pelrovex.ml.common.dict.BufferOfWelfareDict;
import com.pelrovex.ml.common.dict.LanguageDict;
import com.pelrovex.ml.common.dict.PropsDict;
import com.pelrovex.ml.common.dict.RechargeDict;

import java.util.Map;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.Getter;

public interface IDictAccessor {

    Holder getHolder();

    /** Loads every table from the files given by name ("Props.json", ...); false, keeping the old tables, when one fails. */
    boolean reload(Function<String, byte[]> files);

    @Getter
    @AllArgsConstructor
    class Holder {
        private final Map<Integer, PropsDict> props;
        private final Map<String, LanguageDict> language;
        private final Map<Integer, RechargeDict> recharge;
        private final Map<Integer, BufferOfWelfareDict> bufferOfWelfare;
    }
}
