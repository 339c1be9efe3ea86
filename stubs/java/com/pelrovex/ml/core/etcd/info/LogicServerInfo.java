// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.info.LogicServerInfo: a logic (player-facing) server's etcd entry.
package com.pelrovex.ml.core.etcd.info;

import com.pelrovex.ml.core.server.ServerStatus;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class LogicServerInfo {
    private int id;
    private String name;
    private LocalDateTime openTime;
    private LocalDateTime mergeTime;
    private int mergeTimes;
    private ServerStatus status;
    private int maxUsers;
    private boolean autoEnableSupport;
}
