/*
 * Gives admin tools access to players on the game's actual servers, either through MongoDB or
 * through gRPC. Each Mongo-based method first maps a logic id to its actual server with
 * createMongoMgr, which opens a new client, and closes that client once it is done. Each online
 * method instead gets a gRPC channel for the actual or logic id and makes a blocking GMT call.
 * findPlayer combines both: it reads player documents from Mongo and then asks the formal server
 * version which of them are online.
 */
package com.pelrovex.ml.tools.service.impl;

import com.pelrovex.ml.common.lc.grpc.DeleteUserPropsRequest;
import com.pelrovex.ml.common.lc.grpc.DisableUserRequest;
import com.pelrovex.ml.common.lc.grpc.GMTGrpc;
import com.pelrovex.ml.common.lc.grpc.QueryOnlineStatusRequest;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.misc.GameExecutor;
import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.model.player.PlayerInfoData;
import com.pelrovex.ml.tools.model.server.PropInfoData;
import com.pelrovex.ml.tools.service.IUserService;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.grpc.ManagedChannel;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.bson.conversions.Bson;
import org.jooq.lambda.tuple.Tuple;
import org.jooq.lambda.tuple.Tuple2;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class UserServiceImpl implements IUserService {

    @Inject
    private CenterServerManager centerServerManager;

    @Inject
    private EtcdServerManager etcdServerManager;

    /**
     * The name is matched as a regex, so "ab" also matches "xabc". The filters on name and id are
     * joined with AND when both are given.
     */
    @Override
    public List<PlayerInfoData> findPlayer(PlayerInfoData infoData) {
        Bson filter = null;
        if (infoData.getPlayerName() != null) {
            filter = Filters.regex("name", infoData.getPlayerName());
        }
        if (infoData.getPlayerId() != null) {
            if (filter == null) {
                filter = Filters.eq("guid", infoData.getPlayerId());
            } else {
                filter = Filters.and(filter, Filters.eq("guid", infoData.getPlayerId()));
            }
        }
        // Returns an empty list when no actual server is registered for the logic id.
        Tuple2<ActualServerInfo, AppMongoMgr> serverInfo = createMongoMgr(infoData.getLogicId());
        if (serverInfo == null) {
            return Collections.emptyList();
        }
        MongoCollection<PlayerData> collection = serverInfo.v2
                .getMongoDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(), serverInfo.v1.getId()))
                .getCollection(GameMongoCollection.PLAYER.collection(), PlayerData.class);

        // Blocks until every matching document is collected. An empty result gives an empty list.
        List<PlayerData> playerData = Flux.from(collection.find(filter)).collectList().blockOptional().orElse(Collections.emptyList());
        // Each call builds its own AppMongoMgr, so this call closes its own client after the read.
        serverInfo.v2.getClient().close();
        // Online status always comes from the FORMAL version. If no channel exists, the list is
        // empty and every player is shown as offline.
        List<Long> ids = getUserOnlineStatus(playerData.stream().map(PlayerData::getGuid).collect(Collectors.toList()),
                serverInfo.v1.getId(), ServerVersion.FORMAL);
        return playerData.stream()
                .map(dataInfo -> {
                    PlayerInfoData data = new PlayerInfoData();
                    data.setLogicId(infoData.getLogicId());
                    data.setActualServerId(serverInfo.v1.getId());
                    data.setPlayerId(dataInfo.getGuid());
                    data.setPlayerName(dataInfo.getName());
                    data.setExperience(dataInfo.getExp());
                    // The VIP level is always reported as 0.
                    data.setVipLevel(0);
                    data.setLevel(dataInfo.getLevel());
                    data.setCombatPower(dataInfo.getCombatPower());
                    // The status codes are 1 for online, not chat-sealed and not account-sealed,
                    // and 2 for the opposite.
                    data.setOnlineStatus(ids.contains(dataInfo.getGuid()) ? 1 : 2);
                    data.setChatStatus(dataInfo.isSealChat() ? 2 : 1);
                    data.setSealUserStatus(dataInfo.isSeal() ? 2 : 1);
                    return data;
                })
                .collect(Collectors.toList());
    }

    /**
     * Returns null if the actual server is not found. Otherwise the caller owns the new client and
     * must close it.
     */
    private Tuple2<ActualServerInfo, AppMongoMgr> createMongoMgr(int logicId) {
        Optional<ActualServerInfo> optional = etcdServerManager.findActualServer(etcdServerManager.getActualIdByLogicalId(logicId));
        if (optional.isEmpty()) {
            return null;
        }
        return Tuple.tuple(optional.get(),new AppMongoMgr(optional.get().getMongoSettings()));
    }

    /**
     * Returns false if no channel exists for the mapped actual id. Otherwise it returns the result
     * from the server.
     */
    @Override
    public boolean onlineSealUser(PlayerInfoData req, LogicServerInfo logicServerInfo, ServerVersion version) {
        Optional<ManagedChannel> channel = centerServerManager.getChannelByActualId(version,
                etcdServerManager.getActualIdByLogicalId(logicServerInfo.getId()));
        if (channel.isEmpty()) {
            return false;
        }
        // A status of 1 means allowed, and any other value disables chat or the account. For
        // example, chatStatus 2 sends disableChat=true.
        var response = GMTGrpc.newBlockingStub(channel.get()).disableUser(DisableUserRequest.newBuilder()
                .setUser(req.getPlayerId())
                .setDisableChat(req.getChatStatus() != 1)
                .setName(req.getPlayerName())
                .setDisableAccount(req.getSealUserStatus() != 1)
                .build());
        return response.getResult();
    }

    /**
     * Writes the name and the seal flags straight to the player document and returns true only if
     * a player with that guid was found.
     */
    @Override
    public boolean dbSealUser(PlayerInfoData req, LogicServerInfo logicServerInfo) {
        Tuple2<ActualServerInfo, AppMongoMgr> serverInfo = createMongoMgr(logicServerInfo.getId());
        if (serverInfo == null) {
            return false;
        }
        MongoCollection<PlayerData> collection = serverInfo.v2
                .getMongoDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(),
                        etcdServerManager.getActualIdByLogicalId(logicServerInfo.getId())))
                .getCollection(GameMongoCollection.PLAYER.collection(), PlayerData.class);
        // findOneAndUpdate yields the matched document, or null if none matched. The null result
        // is what turns into false.
        PlayerData player = Mono.from(collection.findOneAndUpdate(Filters.eq("guid", req.getPlayerId()),
                Updates.combine(Updates.set("name", req.getPlayerName()),
                        Updates.set("seal", req.getSealUserStatus() != 1),
                        Updates.set("sealChat", req.getChatStatus() != 1))))
                .subscribeOn(GameExecutor.mongo()).block();
        serverInfo.v2.getClient().close();
        return player != null;
    }

    /**
     * Returns the ids that the server reports as online, or an empty list if no channel exists for
     * that actual id and version.
     */
    @Override
    public List<Long> getUserOnlineStatus(List<Long> ids, int actualServerId, ServerVersion version) {
        Optional<ManagedChannel> channel = centerServerManager.getChannelByActualId(version,
                actualServerId);
        if (channel.isEmpty()) {
            return Collections.emptyList();
        }
        var response = GMTGrpc.newBlockingStub(channel.get()).queryOnlineUser(QueryOnlineStatusRequest.newBuilder().addAllUserId(ids).build());
        return response.getUerIdList();
    }

    /**
     * The channel is looked up by logic id directly, not through the actual id. With no channel
     * the method returns without doing anything, and the reply is ignored.
     */
    @Override
    public void onlineUserPropsUpdate(PropInfoData data, LogicServerInfo logicServerInfo, ServerVersion version) {
        Optional<ManagedChannel> channel = centerServerManager.getChannelByLogicId(
                version, logicServerInfo.getId());
        if (channel.isEmpty()) {
            return;
        }
        GMTGrpc.newBlockingStub(channel.get()).deleteUserProps(DeleteUserPropsRequest.newBuilder()
                .setUser(data.getPlayerId())
                .setPropsId(data.getOnlyId())
                .setAmount(data.getNumber().intValue())
                .build());
    }

    /**
     * Reads the player, finds the prop by guid in the backpack, changes its count and writes the
     * whole backpack back. Returns false if the player or the prop is missing.
     */
    @Override
    public boolean dbUserPropsUpdate(PropInfoData data, LogicServerInfo logicServerInfo) {
        Tuple2<ActualServerInfo, AppMongoMgr> serverInfo = createMongoMgr(logicServerInfo.getId());
        if (serverInfo == null) {
            return false;
        }
        MongoCollection<PlayerData> collection = serverInfo.v2
                .getMongoDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(),
                        etcdServerManager.getActualIdByLogicalId(logicServerInfo.getId())))
                .getCollection(GameMongoCollection.PLAYER.collection(), PlayerData.class);
        // Blocks for the first matching document, or null if there is none.
        PlayerData playerData = Mono.from(collection.find(Filters.eq("guid", data.getPlayerId()))).block();
        if (playerData == null) {
            // The client is closed on every early return as well as on success.
            serverInfo.v2.getClient().close();
            return false;
        }
        Props props = getProps(playerData, data.getOnlyId());
        if (props == null) {
            serverInfo.v2.getClient().close();
            return false;
        }
        // props is an object inside playerData's backpack, so changing it here makes the backpack
        // written next carry the new count.
        props.setCount(data.getNumber().intValue());
        // The whole backpack field is replaced, so any change made to this player's backpack
        // between the read and this write is lost.
        Mono.from(collection.updateOne(Filters.eq("guid", data.getPlayerId()), Updates.set("backpack", playerData.getBackpack())))
                .subscribeOn(GameExecutor.mongo()).block();
        serverInfo.v2.getClient().close();
        return true;
    }

    /**
     * Searches in a fixed order and the first hit wins: the equip map and the limited-time map are
     * looked up by key, then the bind and unbind maps are scanned by each value's guid. Returns
     * null if the guid is in none of them.
     */
    private Props getProps(PlayerData playerData, long guid) {
        Props props = playerData.getBackpack().getAllEquipProps().get(guid);
        if (props != null) {
            return props;
        }
        props = playerData.getBackpack().getLimitedTimeProps().get(guid);
        if (props != null) {
            return props;
        }
        Optional<Props> optional = playerData.getBackpack().getAllBindProps().values().stream().filter(it -> it.getGuid() == guid).findFirst();
        if (optional.isPresent()) {
            return optional.get();
        }
        Optional<Props> unOptional = playerData.getBackpack().getAllUnbindProps().values().stream().filter(it -> it.getGuid() == guid).findFirst();
        return unOptional.orElse(null);
    }
}
