// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.online.SceneWorldValue: a running game process's online entry (also used for centre and warzone servers).
package com.pelrovex.ml.core.etcd.online;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class SceneWorldValue {
    private String innerIp;
    private int port;
    @JsonProperty("PID")
    private long PID;
    @JsonProperty("PWD")
    private String PWD;
}
