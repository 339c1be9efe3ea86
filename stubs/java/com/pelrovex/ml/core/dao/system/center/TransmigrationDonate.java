// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.TransmigrationDonate: the server-wide transmigration donation and its progress.
package com.pelrovex.ml.core.dao.system.center;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class TransmigrationDonate {
    private int serverId;
    private int currentDonateId;
    private int type;
    private long current;
    private long target;
    private List<Integer> completed = new ArrayList<>();
}
