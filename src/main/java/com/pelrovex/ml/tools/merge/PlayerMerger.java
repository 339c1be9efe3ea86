/*
 * Merges player collections during a server merge and prunes inactive players first. Cleanup runs
 * on the target collection and then on each source: it selects low-spending, low-level players who
 * have been logged out long enough, trims or deletes their login accounts, then deletes those
 * players. Merge runs the superclass step, then renames every player whose name is held more than
 * once in the target and mails them rename props, then resets every player's recharge data. Each
 * database call is blocked on, so the steps finish one after another.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.common.dict.GameGlobalConst;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.login.AccountEntity;
import com.pelrovex.ml.core.dao.user.mail.Mail;
import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.misc.Bind;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.LoginMongoCollection;
import com.pelrovex.ml.core.service.IPropsFactory;
import com.pelrovex.ml.core.service.MailBuilder;
import com.pelrovex.ml.core.utils.DictUtil;
import com.pelrovex.ml.core.utils.GlobalUtils;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.google.inject.Inject;
import com.mongodb.bulk.BulkWriteResult;
import com.mongodb.client.model.Accumulators;
import com.mongodb.client.model.Aggregates;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.Projections;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.reactivestreams.client.MongoCollection;

import de.bild.codec.Mongo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class PlayerMerger extends DirectMerger<PlayerData> {

    private static final Logger log = LoggerFactory.getLogger(PlayerMerger.class);

    /**
     * Builds the bound props mailed to each renamed player.
     */
    @Inject
    private IPropsFactory propsFactory;

    /**
     * Used only to reach the login database that holds account records.
     */
    @Inject
    private AppMongoMgr mongoMgr;

    @Override
    public void cleanup(final int targetId, final MongoCollection<PlayerData> target,
                        final Map<Integer, MongoCollection<PlayerData>> source) {

        // The target is pruned with the same rules as each source collection.
        cleanup0(target);
        source.values()
                .forEach(this::cleanup0);
    }

    public void cleanup0(final MongoCollection<PlayerData> collection) {
        // Statistics are an array of key/value entries; elemMatch needs a single entry that has
        // key 101 and also meets the value bound.
        String statisticFieldName = "statistic.statistics";

        // 未充值
        Bson unRecharge = Filters.elemMatch(statisticFieldName, Filters.and(Filters.eq("key", 101), Filters.lte("value", 0)));
        // 未充值&等级&7天未登陆
        Bson levelLte50 = Filters.lte("level", 50);
        // Cutoff in epoch milliseconds; a logout timestamp at or before it counts as not logged in
        // for seven days.
        long dayOf7Ago = LocalDateTime.now().atZone(ZoneId.systemDefault()).plusDays(-7).toInstant().toEpochMilli();
        Bson unLoginWith7DayAgo = Filters.lte("logoutTimestamp", dayOf7Ago);
        // Example: a level 40 player whose key 101 value is 0 and who logged out ten days ago
        // matches; the same player at level 60 does not match here.
        Bson firstCondition = Filters.and(List.of(unRecharge, levelLte50, unLoginWith7DayAgo));


        // 充值<=200&等级&100天未登陆
        Bson rechargeLte200 = Filters.elemMatch(statisticFieldName, Filters.and(Filters.eq("key", 101), Filters.lte("value", 200)));
        // Example: a level 70 player with a value of 150 who logged out 120 days ago matches this
        // rule; logging out 30 days ago would not match.
        Bson levelLte80 = Filters.lte("level", 80);
        long dayOf100Ago = LocalDateTime.now().atZone(ZoneId.systemDefault()).plusDays(-100).toInstant().toEpochMilli();
        Bson unLoginWith100DayAgo = Filters.lte("logoutTimestamp", dayOf100Ago);
        Bson secondCondition = Filters.and(List.of(rechargeLte200, levelLte80, unLoginWith100DayAgo));

        // 符合两个条件之一
        Optional<List<PlayerData>> optional = Flux.from(collection.find(Filters.or(List.of(firstCondition, secondCondition))).projection(Projections.include("guid", "userId")))
                .collectList()
                .blockOptional();

        // The projection loads only guid and userId, so the other fields of these records are
        // unset.
        log.info("待清理角色数量: {}", optional.map(List::size).orElse(0));
        if (optional.isPresent()) {
            // The login database name is derived from the current app.
            MongoCollection<AccountEntity> accountC = mongoMgr.getMongoDatabase(GameMongoDatabase.getLoginDatabaseName(App.current()))
                    .getCollection(LoginMongoCollection.ACCOUNT.collection(), AccountEntity.class);
            // 遍历角色
            for (PlayerData data : optional.get()) {
                // 查询账号
                Optional<AccountEntity> accountOp = Mono.from(accountC.find(Filters.eq("guid", data.getUserId())).first()).blockOptional();
                // A player with no account is skipped here but is still removed by the deleteMany
                // below.
                if (accountOp.isEmpty()) {
                    log.info("未查询到账号, 角色id: {}, 账号id: {}", data.getGuid(), data.getUserId());
                    continue;
                }
                AccountEntity account = accountOp.get();
                // One or zero history servers means this server is the only one left, so the whole
                // account is removed.
                if (account.getHistoryServers().size() <= 1) {
                    // 账号无其他历史服务器, 删除该账号
                    AccountEntity result = Mono.from(accountC.findOneAndDelete(Filters.eq("guid", account.getGuid()))).block();
                    log.info("删除空账号: {}", result);
                } else {
                    // 账号有其他历史服务器, 删除该历史服务器
                    account.getHistoryServers().removeIf(it -> it.getPlayerGuid() == data.getGuid());
                    // The account is written back without the history entry for this player.
                    Mono.from(accountC.findOneAndReplace(Filters.eq("guid", account.getGuid()), account)).block();
                    log.info("清除账号历史服务器: {}", account.getGuid());
                }
            }
        }
        // 清理角色
        long deletedCount = Mono.from(collection.deleteMany(Filters.or(List.of(firstCondition, secondCondition))))
                .blockOptional()
                .map(DeleteResult::getDeletedCount)
                .orElse(0L);
        // The delete reuses the same filters, so it removes the players handled above.
        log.warn("玩家表清除角色数量: {}", deletedCount);
    }

    @Override
    public void merge(final MongoCollection<PlayerData> target, final Collection<MongoCollection<PlayerData>> source) {
        // Renaming and the recharge reset run after the superclass step, on the target collection.
        super.merge(target, source);

        processPlayerName(target);

        resetPlayerRecharge(target);
    }

    /**
     * 重置玩家的充值记录数据
     */
    private void resetPlayerRecharge(final MongoCollection<PlayerData> target) {
        // 当前时间戳
        long currentTimeMillis = System.currentTimeMillis();

        // Every player in the target is read into memory and turned into a replace model keyed by
        // guid.
        List<ReplaceOneModel<PlayerData>> list = Flux.from(target.find())
                .toStream()
                .map(data -> {
                    // 重置玩家首冲时间
                    data.getPrivilege().setFirstRechargeTimestamp(currentTimeMillis);
                    // 重置玩家充值id列表
                    data.getPrivilege().getAllRechargeProductIds().clear();
                    // Upsert is on, so the replacement is written even when no document matches
                    // the guid.
                    return new ReplaceOneModel<>(Filters.eq("guid", data.getGuid()), data, Mongo.UPSERT);
                }).collect(Collectors.toList());

        BulkWriteResult result = Mono.from(target.bulkWrite(list)).block();
        // Shows -1 when the bulk write returns no result.
        log.info("重置玩家充值数据, 玩家个数: {}, 更新个数: {}", list.size(), result == null ? -1 : result.getModifiedCount());
    }

    /**
     * 对玩家进行改名
     */
    public void processPlayerName(final MongoCollection<PlayerData> target) {
        // 将重复名字的玩家做聚合
        Bson group = Aggregates.group("$name", Accumulators.first("name", "$name"), Accumulators.sum("level", 1));
        // 只获取重复个数大于等于2的玩家
        Bson match = Aggregates.match(Filters.gte("level", 2));
        // 遍历名字重复的玩家
        Flux.from(target.aggregate(List.of(group, match))).toIterable().forEach(playerData -> {
            // 遍历重复名字的玩家 加上 S{逻辑服id}· 前缀
            Flux.from(target.find(Filters.eq("name", playerData.getName()))).toIterable()
                    .forEach(repeatNamePlayer -> {
                        // The group stage makes one record per name and counts its holders into
                        // the level field; the match stage keeps names with two or more holders;
                        // every player holding such a name is visited here, and the old name is
                        // kept for the log.
                        String oldName = repeatNamePlayer.getName();
                        // Example: a player named Bob on logic server 3 becomes S3·Bob.
                        String newName = String.format("S%s·%s", repeatNamePlayer.getLogicServerId(), repeatNamePlayer.getName());
                        // 加上前缀
                        repeatNamePlayer.setName(newName);
                        // 给该玩家发一道邮件改名消耗的道具
                        List<Props> props = propsFactory.createProps(DictUtil.toIntLongMap(GameGlobalConst.CHANGE_NAME_CONSUME), Bind.BIND);
                        MailBuilder mailBuilder = MailBuilder.builder();
                        mailBuilder.addProps(props);
                        Mail mail = GlobalUtils.createMail(mailBuilder.build(59));
                        // The mail is stamped with the current time.
                        mail.setTimestamp(System.currentTimeMillis());
                        // 将邮件加入该玩家
                        GlobalUtils.addMailToUser(repeatNamePlayer, mail);
                        // 替换玩家
                        PlayerData replaced = Mono.from(target.findOneAndReplace(Filters.eq("guid", repeatNamePlayer.getGuid()), repeatNamePlayer, new FindOneAndReplaceOptions().upsert(true).returnDocument(ReturnDocument.AFTER))).block();
                        log.warn("玩家 {} 进行了更名{} -> {}, 结果:{}", repeatNamePlayer.getGuid(), oldName, newName, replaced != null ? "成功" : "失败");
                    });
        });
    }
}
