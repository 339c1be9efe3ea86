// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.LeaderboardData: a ranking list of a server.
package com.pelrovex.ml.core.dao.system;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class LeaderboardData {
    private int type;
    private List<Long> ranks = new ArrayList<>();
}
