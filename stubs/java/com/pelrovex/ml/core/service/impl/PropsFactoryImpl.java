// Stand-in for the maker's shared library class com.pelrovex.ml.core.service.impl.PropsFactoryImpl: makes Props stacks of table items with new guids.
package com.pelrovex.ml.core.service.impl;

import com.pelrovex.ml.common.dict.PropsDict;
import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.misc.Bind;
import com.pelrovex.ml.core.mrg.GuidMrg;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.core.service.IPropsFactory;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropsFactoryImpl implements IPropsFactory {

    @Inject
    private IDictAccessor dictAccessor;
    @Inject
    private GuidMrg guidMrg;

    @Override
    public List<Props> createProps(Map<Integer, Long> counts, Bind bind) {
        List<Props> list = new ArrayList<>();
        counts.forEach((dictId, count) -> {
            PropsDict dict = dictAccessor.getHolder().getProps().get(dictId);
            if (dict == null) {
                throw new IllegalArgumentException("no props " + dictId + " in the table");
            }
            int stack = Math.max(1, dict.getMaxStack());
            for (long left = count; left > 0; left -= stack) {
                Props props = new Props();
                props.setGuid(guidMrg.nextGuid());
                props.setDictId(dictId);
                props.setCount((int) Math.min(left, stack));
                props.setBind(bind == Bind.BIND);
                list.add(props);
            }
        });
        return list;
    }
}
