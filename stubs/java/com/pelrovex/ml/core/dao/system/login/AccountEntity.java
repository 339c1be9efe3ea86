// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.login.AccountEntity: a player account in the login database, with the servers it played on.
package com.pelrovex.ml.core.dao.system.login;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AccountEntity {
    private long guid;
    private String sdkUserId;
    private String thirdPartyUserId;
    private List<HistoryServer> historyServers = new ArrayList<>();

    @Data
    public static class HistoryServer {
        private int logicServerId;
        private long playerGuid;
    }
}
