/*
 * Admin routes for player and account data. Account lookup and deletion go straight to the current
 * app's login database through blocking reactive Mongo calls. Player edits and backpack edits
 * first resolve the logic server from etcd, then ask the user service whether the player is online
 * on the actual server. Depending on the answer, the change is sent to the running server or
 * written to the database. Backpack listing reads the player document from the resolved server's
 * center database and flattens four prop groups into rows, naming each prop through the props and
 * language dictionaries.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.common.dict.LanguageDict;
import com.pelrovex.ml.common.dict.PropsDict;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.login.AccountEntity;
import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.misc.Code;
import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.LoginMongoCollection;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.player.PlayerInfoData;
import com.pelrovex.ml.tools.model.server.PropInfoData;
import com.pelrovex.ml.tools.service.IUserService;
import com.mongodb.client.model.Filters;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import reactor.core.publisher.Mono;

/**
 * 用户管理
 */
public class UserController implements EndpointGroup {
    @Inject
    private IDictAccessor dictAccessor;
    @Inject
    private IUserService userService;
    /**
     * Supplies Mongo database handles by name; each request picks its database by name.
     */
    @Inject
    private AppMongoMgr gameMongoMgr;
    /**
     * Resolves logic servers and maps a logical server id to the actual id used for database names
     * and online checks.
     */
    @Inject
    private EtcdServerManager etcdServerManager;
    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/user", () -> {
            // 用户查找接口
            ApiBuilder.post("/list", this::queryUser);
            // 更新玩家数据
            ApiBuilder.post("/update", this::userUpdate);

            // 修改用户背包
            ApiBuilder.post("/backpack/update", this::userProps);
            // 查询用户背包
            ApiBuilder.post("/backpack/list", this::props);
            // 通过第三方账户ID查询账户信息
            ApiBuilder.get("/account/{thirdPartyUserId}", this::queryAccount);
            // 删除账户信息
            ApiBuilder.get("/account/delete/{guid}", this::deleteAccount);

        });

    }

    private void deleteAccount(Context context) {
        // A guid that is missing or not a number is left at 0 and rejected just below.
        long guid = 0;
        try {
            guid = Long.parseLong(context.pathParam("guid"));
        } catch (Exception ignore) {
        }
        if (guid == 0) {
            context.json(Rsp.error("参数错误！"));
            return;
        }
        MongoCollection<AccountEntity> collection = gameMongoMgr.getMongoDatabase(
                GameMongoDatabase.getLoginDatabaseName(App.current()))
                                                                .getCollection(LoginMongoCollection.ACCOUNT.collection(),
                                                                               AccountEntity.class);
        // findOneAndDelete removes at most one account with that guid, and block() waits on the
        // request thread, yielding null when nothing matched. The reply is a success either way;
        // only the message differs.
        AccountEntity account = Mono.from(collection.findOneAndDelete(Filters.eq("guid", guid))).block();
        context.json(Rsp.success(account != null ? "删除成功！" : "删除失败!"));
    }

    private void queryAccount(Context context) {
        String thirdPartyUserId = context.pathParam("thirdPartyUserId");
        if (StringUtils.isEmpty(thirdPartyUserId)) {
            context.json(Rsp.error("请输入正确的手机号!"));
            return;
        }
        MongoCollection<AccountEntity> collection = gameMongoMgr.getMongoDatabase(
                GameMongoDatabase.getLoginDatabaseName(App.current()))
                                                                .getCollection(LoginMongoCollection.ACCOUNT.collection(),
                                                                               AccountEntity.class);
        // Mono.from takes only the first account the find emits, so if several share the id only
        // one is returned, wrapped in a one-element list.
        AccountEntity account = Mono.from(collection.find(Filters.eq("thirdPartyUserId", thirdPartyUserId))).block();
        if (account == null) {
            context.json(Rsp.success("未查询到账号信息！"));
            return;
        }
        context.json(Rsp.success(List.of(account)));
    }

    // 用户查询
    public void queryUser(Context ctx) {
        PlayerInfoData infoData = ctx.bodyAsClass(PlayerInfoData.class);
        // At least one search key is needed: a player id or a non-empty player name.
        if (infoData.getPlayerId() == null && (infoData.getPlayerName() == null || infoData.getPlayerName()
                                                                                           .isEmpty())) {
            ctx.json(Rsp.of(Code.PARAM_INVALID.errcode(), Code.PARAM_INVALID.message(), null));
            return;
        }

        ctx.json(Rsp.success(userService.findPlayer(infoData)));
    }

    public void userUpdate(Context ctx) {
        PlayerInfoData data = ctx.bodyAsClass(PlayerInfoData.class);
        // The version query parameter defaults to FORMAL. It is passed to the online check and to
        // the online update path.
        ServerVersion version = ctx.queryParamAsClass("version", ServerVersion.class)
                                   .getOrDefault(ServerVersion.FORMAL);
        Optional<LogicServerInfo> optional = etcdServerManager.findLogicServer(data.getLogicId());
        if (optional.isEmpty()) {
            ctx.json(Rsp.error());
            return;
        }
        LogicServerInfo info = optional.get();
        // The online check is asked about this single player on the actual server id derived from
        // the logic server.
        List<Long> ids = userService.getUserOnlineStatus(List.of(data.getPlayerId()),
                                                         etcdServerManager.getActualIdByLogicalId(info.getId()),
                                                         version);
        boolean successful;
        // Online state picks the path: onlineSealUser when the player is online on that server,
        // otherwise dbSealUser against the stored record.
        if (ids.contains(data.getPlayerId())) {
            // 在线
            successful = userService.onlineSealUser(data, info, version);
        } else {
            // 不在线
            successful = userService.dbSealUser(data, info);
        }
        ctx.json(Rsp.of(successful));
    }

    public void userProps(Context ctx) {
        PropInfoData data = ctx.bodyAsClass(PropInfoData.class);
        ServerVersion version = ctx.queryParamAsClass("version", ServerVersion.class)
                                   .getOrDefault(ServerVersion.FORMAL);
        Optional<LogicServerInfo> optional = etcdServerManager.findLogicServer(data.getLogicId());
        if (optional.isEmpty()) {
            ctx.json(Rsp.error());
            return;
        }
        LogicServerInfo info = optional.get();
        // This flag starts true, and only the offline database update can turn it false, because
        // the online update's outcome is not read here.
        boolean successful = true;
        List<Long> ids = userService.getUserOnlineStatus(List.of(data.getPlayerId()),
                                                         etcdServerManager.getActualIdByLogicalId(info.getId()),
                                                         version);
        if (ids.contains(data.getPlayerId())) {
            // 在线
            userService.onlineUserPropsUpdate(data, info, version);
        } else {
            successful = userService.dbUserPropsUpdate(data, info);
        }

        ctx.json(Rsp.of(successful));
    }

    public void props(Context ctx) {

        PropInfoData request = ctx.bodyAsClass(PropInfoData.class);
        Optional<LogicServerInfo> optional = etcdServerManager.findLogicServer(request.getLogicId());
        if (optional.isEmpty()) {
            // Unlike the edit routes, an unknown server answers with an error code and an empty
            // list.
            ctx.json(Rsp.of(Code.PARAM_INVALID.errcode(), "找不到目标服务器", Collections.emptyList()));
            return;
        }
        // The center database name is built from the current app and the actual id mapped from the
        // request's logic id.
        MongoCollection<PlayerData> collection = gameMongoMgr.getMongoDatabase(
                GameMongoDatabase.getCenterDatabaseName(App.current(),
                                                        etcdServerManager.getActualIdByLogicalId(request.getLogicId())))
                                                             .getCollection(GameMongoCollection.PLAYER.collection(),
                                                                            PlayerData.class);
        // Looks up the player by guid and blocks for the first match; null means there is no such
        // player.
        PlayerData data = Mono.from(collection.find(Filters.eq("guid", request.getPlayerId())).first())
                              .block();
        if (data == null) {
            ctx.json(Rsp.of(Code.INTERNAL_ERROR.errcode(), "找不到玩家", Collections.emptyList()));
            return;
        }
        // Rows are appended group by group: unbound, bound, limited-time, then equipped props,
        // with each group in its map's iteration order.
        List<PropInfoData> rows = new ArrayList<>();
        for (Props props : data.getBackpack()
                               .getAllUnbindProps()
                               .values()) {
            rows.add(propInfoData(props, request.getPlayerId(), request.getLogicId().intValue()));
        }
        for (Props props : data.getBackpack()
                               .getAllBindProps()
                               .values()) {
            rows.add(propInfoData(props, request.getPlayerId(), request.getLogicId().intValue()));
        }
        for (Props props : data.getBackpack()
                               .getLimitedTimeProps()
                               .values()) {
            rows.add(propInfoData(props, request.getPlayerId(), request.getLogicId().intValue()));
        }
        for (Props props : data.getBackpack()
                               .getAllEquipProps()
                               .values()) {
            rows.add(propInfoData(props, request.getPlayerId(), request.getLogicId().intValue()));
        }
        ctx.json(Rsp.success(rows));
    }

    /**
     * Builds one row. For example, a prop with dict id 101 and count 5 gets id 101 and number 5.
     * Its name is the language entry for that props entry's name key, or "" if either lookup
     * misses.
     */
    public PropInfoData propInfoData(Props props, Long playerId, int logicId) {
        PropInfoData data = new PropInfoData();
        data.setLogicId(logicId);
        data.setPlayerId(playerId);
        data.setOnlyId(props.getGuid());
        data.setId((long) props.getDictId());
        PropsDict propsDict = dictAccessor.getHolder()
                                          .getProps()
                                          .get(props.getDictId());
        // A null propsDict skips the language lookup, so an unknown dict id gives an empty name
        // instead of failing.
        LanguageDict dict = propsDict == null ? null : dictAccessor.getHolder()
                                        .getLanguage()
                                        .get(propsDict.getName());
        data.setName(dict == null ? "" : dict.getValue());
        data.setNumber((long) props.getCount());
        return data;
    }
}
