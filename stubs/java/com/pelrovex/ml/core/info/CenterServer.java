// Stand-in for the maker's shared library class com.pelrovex.ml.core.info.CenterServer: one running centre server read from etcd.
package com.pelrovex.ml.core.info;

import com.pelrovex.ml.core.etcd.online.SceneWorldValue;
import com.pelrovex.ml.core.etcd.online.ServerVersion;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CenterServer {
    private ServerVersion version;
    private int actualServerId;
    private SceneWorldValue value;

    public String getInnerIp() {
        return value.getInnerIp();
    }

    public String getPWD() {
        return value.getPWD();
    }
}
