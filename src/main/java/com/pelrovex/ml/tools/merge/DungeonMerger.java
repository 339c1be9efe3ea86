/*
 * Copies dungeon documents from each source into the target unchanged.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.dungeon.DungeonData;

public class DungeonMerger extends DirectMerger<DungeonData> {
}
