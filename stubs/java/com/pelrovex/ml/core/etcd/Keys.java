// Stand-in for the maker's shared library class com.pelrovex.ml.core.etcd.Keys: etcd key names, each under "/<app number>".
package com.pelrovex.ml.core.etcd;

import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.etcd.online.SingleSceneWorldKey;
import com.pelrovex.ml.core.misc.App;

public final class Keys {

    private static String app() {
        return "/" + App.current().getNumber();
    }

    public static String getAppExcelHotUpdateKey() {
        return app() + "/excel/hotUpdate";
    }

    public static String getGuidKey() {
        return app() + "/guid";
    }

    public static final class Server {
        public static String getActualRootKey() {
            return app() + "/server/actual";
        }

        public static String getActualServerKey(int actualServerId) {
            return getActualRootKey() + "/" + actualServerId;
        }

        public static String getLogicRootKey() {
            return app() + "/server/logic";
        }

        public static String getLogicServerKey(int logicServerId) {
            return getLogicRootKey() + "/" + logicServerId;
        }

        public static String getWarzoneRootKey() {
            return app() + "/server/warzone";
        }
    }

    public static final class Online {
        public static String getOnlineCenterServerKey(ServerVersion version, int actualServerId) {
            return app() + "/online/center/" + version + "/" + actualServerId;
        }

        public static String getOnlineWarzoneServerKey(ServerVersion version, int warzoneId) {
            return app() + "/online/warzone/" + version + "/" + warzoneId;
        }

        public static String getOnlineSingleSceneServerKey(SingleSceneWorldKey key) {
            return app() + "/online/scene/" + key.getVersion() + "/" + key.getActualServerId() + "/" + key.getWorldId();
        }
    }

    public static final class WelfareBuffer {
        public static String getRootKey(int serverId) {
            return app() + "/welfare/buffer/" + serverId;
        }

        public static String getBufferKey(int serverId, int bufferId) {
            return getRootKey(serverId) + "/" + bufferId;
        }

        public static int atBufferId(String key) {
            return Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
        }
    }

    public static final class InvitationCode {
        public static String getRootKey(int serverId) {
            return app() + "/invitation/code/" + serverId;
        }
    }
}
