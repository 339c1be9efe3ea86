// Stand-in for the maker's shared library interface com.pelrovex.ml.core.service.IPropsFactory: makes a user's Props from table ids and counts.
package com.pelrovex.ml.core.service;

import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.misc.Bind;

import java.util.List;
import java.util.Map;

public interface IPropsFactory {

    List<Props> createProps(Map<Integer, Long> counts, Bind bind);
}
