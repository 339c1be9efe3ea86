// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.user.props.Props: one item (or stack) a player owns.
package com.pelrovex.ml.core.dao.user.props;

import lombok.Data;

@Data
public class Props {
    private long guid;
    private int dictId;
    private int count;
    private boolean bind;
}
