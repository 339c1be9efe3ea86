// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.info.ActualServerInfo: an actual server's etcd entry (its logic servers and database).
package com.pelrovex.ml.core.etcd.info;

import com.pelrovex.ml.core.settings.MongoSettings;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ActualServerInfo {
    private int id;
    private List<Integer> logicServers = new ArrayList<>();
    private MongoSettings mongoSettings;
}
