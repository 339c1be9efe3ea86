// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.online.SingleSceneWorldKey: names one scene world's online key.
package com.pelrovex.ml.core.etcd.online;

import lombok.Data;

@Data
public class SingleSceneWorldKey {
    private ServerVersion version;
    private int actualServerId;
    private long worldId;
}
