// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.guild.GuildData: a guild.
package com.pelrovex.ml.core.dao.system.center.guild;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GuildData {
    private long guid;
    private String name;
    private int level;
    private long leader;
    private List<Long> members = new ArrayList<>();
}
