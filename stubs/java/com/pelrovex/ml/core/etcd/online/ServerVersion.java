// Stand-in for the maker's shared library enum com.pelrovex.ml.core.etcd.online.ServerVersion: the deployment a game server runs as.
package com.pelrovex.ml.core.etcd.online;

public enum ServerVersion {
    FORMAL, REVIEW
}
