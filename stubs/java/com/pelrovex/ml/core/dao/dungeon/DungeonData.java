// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.dungeon.DungeonData: a player's dungeon progress.
package com.pelrovex.ml.core.dao.dungeon;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class DungeonData {
    private long guid;
    /** dungeon id to times entered */
    private Map<Integer, Integer> enterTimes = new HashMap<>();
}
