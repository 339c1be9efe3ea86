// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.info.WarzoneServerInfo: a warzone (cross-server) entry in etcd.
package com.pelrovex.ml.core.etcd.info;

import lombok.Data;

@Data
public class WarzoneServerInfo {
    private int id;
}
