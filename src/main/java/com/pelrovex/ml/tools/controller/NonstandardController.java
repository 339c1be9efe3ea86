/*
 * Holds one-off admin operations that edit player and account documents directly in MongoDB. Both
 * handlers pick a collection through AppMongoMgr and block on the reactive driver to load matching
 * documents. Each demands exactly one match, changes it in memory and writes the whole document
 * back with findOneAndReplace. setAddUpRechargeDays works on a sealed player in a server's center
 * database. convertToMobileAccount rebinds a login account to a phone number.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.dao.activity.status.ActivityStatus;
import com.pelrovex.ml.core.dao.activity.status.ActivityStatusOfAddUpRecharge;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.login.AccountEntity;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.LoginMongoCollection;
import com.pelrovex.ml.core.utils.GlobalUtils;
import com.pelrovex.ml.core.utils.Regex;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.nonstanndard.ConvertToMobileAccount;
import com.pelrovex.ml.tools.model.nonstanndard.SetAddUpRechargeDays;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 一些特殊定制需求的接口
 */
public class NonstandardController implements EndpointGroup {

    private static final Logger log = LoggerFactory.getLogger(NonstandardController.class);

    @Inject
    private AppMongoMgr mongoMgr;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/nonstandard", () -> {
            ApiBuilder.post("/setAddUpRechargeDays", this::setAddUpRechargeDays);
            ApiBuilder.post("/convertToMobileAccount", this::convertToMobileAccount);
        });
    }

    public void setAddUpRechargeDays(Context ctx) {
        SetAddUpRechargeDays req = ctx.bodyValidator(SetAddUpRechargeDays.class)
            .get();

        final MongoCollection<PlayerData> playerCollection =
            mongoMgr.getMongoDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(), req.getServer()))
                .getCollection(GameMongoCollection.PLAYER.collection(), PlayerData.class);

        // The lookup blocks the request thread until the driver finishes. An empty result becomes
        // an empty list rather than null.
        List<PlayerData> users = Flux.from(playerCollection.find(Filters.eq("guid", req.getRole())))
            .collectList()
            .blockOptional()
            .orElse(List.of());

        if (users.isEmpty()) {
            ctx.json(Rsp.error("找不到指定玩家的数据"));
            return;
        }

        // Duplicate players with one guid are refused rather than picking one of them to edit.
        if (users.size() > 1) {
            ctx.json(Rsp.error("找到多条玩家数据, 请检查服务器数据."));
            return;
        }

        PlayerData user = users.get(0);

        // The player must already be sealed before their data is rewritten.
        if (!user.isSeal()) {
            ctx.json(Rsp.error("玩家账号未封禁, 请先封禁后再执行此操作."));
            return;
        }

        // 累充活动
        ActivityStatus activityStatus = user.getNormalActivities().get(8);
        // The entry fetched with 8 is expected to be the cumulative recharge status. If it is
        // missing or of another type, the request ends with the error below.
        if (activityStatus instanceof ActivityStatusOfAddUpRecharge addUpRechargeActivity) {
            addUpRechargeActivity.getReceiveDays().clear();
            // Received days are replaced by 1..days. For days = 3 the list becomes [1, 2, 3]. Days
            // of 0 or less leave it empty, because rangeClosed(1, 0) yields nothing.
            addUpRechargeActivity.getReceiveDays().addAll(IntStream.rangeClosed(1, req.getDays())
                .mapToObj(Integer::valueOf)
                .collect(Collectors.toList()));

            addUpRechargeActivity.setAddUpRechargeDays(req.getDays());
            // The whole player document is replaced by guid, so every other field is written back
            // as it was loaded.
            Mono.from(playerCollection.findOneAndReplace(Filters.eq("guid", user.getGuid()), user))
                .block();

            log.info("修改玩家累充天数成功: server = {}, user = {}, name = {}, days = {}",
                req.getServer(), user.getGuid(), user.getName(), req.getDays());
            ctx.json(Rsp.success("修改玩家累充天数成功"));
            return;
        }

        ctx.json(Rsp.error("玩家数据中找不到累充数据"));
    }

    public void convertToMobileAccount(Context ctx) {
        ConvertToMobileAccount req = ctx.bodyValidator(ConvertToMobileAccount.class).get();

        if (!Regex.isMobile(req.getTel())) {
            ctx.json(Rsp.error("手机号码格式错误"));
            return;
        }
        final MongoCollection<AccountEntity> loginCollection =
            mongoMgr.getMongoDatabase(GameMongoDatabase.getLoginDatabaseName(App.current()))
                .getCollection(LoginMongoCollection.ACCOUNT.collection(), AccountEntity.class);

        // The phone number is stored in sdkUserId in the form produced by getUniqueMobileId. Any
        // account already holding that value blocks the conversion.
        long count = Mono.from(loginCollection.countDocuments(Filters.eq("sdkUserId", GlobalUtils.getUniqueMobileId(req.getTel()))))
            .blockOptional()
            .orElse(0L);

        if (count > 0L) {
            ctx.json(Rsp.error("手机号已绑定账户."));
            return;
        }

        // The dotted path matches accounts whose historyServers entries hold the role's guid.
        // Exactly one such account must exist.
        List<AccountEntity> values = Flux.from(loginCollection.find(Filters.eq("historyServers.playerGuid", req.getRole())))
            .collectList()
            .blockOptional().orElse(List.of());

        if (values.isEmpty()) {
            ctx.json(Rsp.error("找不到账户信息."));
            return;
        }
        if (values.size() > 1) {
            ctx.json(Rsp.error("找到多个账户信息, 请检查服务器数据."));
            return;
        }
        AccountEntity account = values.get(0);


        account.setSdkUserId(GlobalUtils.getUniqueMobileId(req.getTel()));
        account.setThirdPartyUserId(req.getTel());
        // ReturnDocument.AFTER makes the driver return the document as stored after the
        // replacement, so the check below compares what was actually saved.
        AccountEntity after = Mono.from(loginCollection.findOneAndReplace(Filters.eq("guid", account.getGuid()), account, new FindOneAndReplaceOptions().returnDocument(ReturnDocument.AFTER)))
            .block();

        // A null result means no account matched the guid at replace time. Otherwise, both changed
        // fields must read back equal before success is reported.
        if (after == null || !Objects.equals(account.getSdkUserId(), after.getSdkUserId()) || !Objects.equals(account.getThirdPartyUserId(), after.getThirdPartyUserId())) {
            ctx.json(Rsp.error("修改失败, 请稍后重试."));
            return;
        }
        log.info("成功转换为手机号登录: account = {}, role = {}, tel = {}", account.getGuid(), req.getRole(), req.getTel());
        ctx.json(Rsp.success("修改成功"));
    }
}
