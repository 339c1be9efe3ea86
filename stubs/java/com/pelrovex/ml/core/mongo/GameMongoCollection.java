// Stand-in for the maker's shared library enum com.pelrovex.ml.core.mongo.GameMongoCollection: collections of a centre (game server) database.
package com.pelrovex.ml.core.mongo;

import com.pelrovex.ml.core.dao.dungeon.DungeonData;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.LeaderboardData;
import com.pelrovex.ml.core.dao.system.center.BossRewardFirstBlood;
import com.pelrovex.ml.core.dao.system.center.PendingTransaction;
import com.pelrovex.ml.core.dao.system.center.RedEnvelope;
import com.pelrovex.ml.core.dao.system.center.TransmigrationDonate;
import com.pelrovex.ml.core.dao.system.center.auction.AuctionItem;
import com.pelrovex.ml.core.dao.system.center.auction.AuctionRecord;
import com.pelrovex.ml.core.dao.system.center.chat.ChatRecord;
import com.pelrovex.ml.core.dao.system.center.guild.GuildData;
import com.pelrovex.ml.core.dao.system.center.mail.SystemMail;

public enum GameMongoCollection implements MxMongoCollection {
    PLAYER(PlayerData.class),
    DUNGEON(DungeonData.class),
    LEADERBOARD(LeaderboardData.class),
    GUILD(GuildData.class),
    SYSTEM_MAIL(SystemMail.class),
    CHAT_RECORD(ChatRecord.class),
    AUCTION_ITEM(AuctionItem.class),
    AUCTION_RECORD(AuctionRecord.class),
    PENDING_TRANSACTION(PendingTransaction.class),
    RED_ENVELOPE(RedEnvelope.class),
    BOSS_REWARD_FIRST_BLOOD(BossRewardFirstBlood.class),
    TRANSMIGRATION_DONATE(TransmigrationDonate.class);

    private final Class<?> documentClass;

    GameMongoCollection(Class<?> documentClass) {
        this.documentClass = documentClass;
    }

    @Override
    public String collection() {
        return name();
    }

    @Override
    public Class<?> documentClass() {
        return documentClass;
    }
}
