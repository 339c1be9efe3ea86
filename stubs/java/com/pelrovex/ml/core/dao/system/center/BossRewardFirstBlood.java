// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.BossRewardFirstBlood: the players who first killed each boss on a server.
package com.pelrovex.ml.core.dao.system.center;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class BossRewardFirstBlood {
    private int server;
    /** boss id to the guids of the first killers */
    private Map<Integer, List<Long>> users = new HashMap<>();
}
