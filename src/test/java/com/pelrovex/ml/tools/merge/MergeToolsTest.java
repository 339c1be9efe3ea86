/*
 * Seeds MongoDB and etcd for servers 76 and 77, runs mergeDB and then mergeEtcdData once in
 * @BeforeAll, and lets each test inspect one aspect of that single merged state. Documents go
 * straight into each server's centre database, or the login database for accounts, through a
 * reactive client that every helper blocks on. Expected values follow from the seed data, so
 * changing a seeded player, guild or donation means changing the assertions built on it. The
 * failing-merge test uses ids 73 to 75 and so leaves the merged data alone.
 */
package com.pelrovex.ml.tools.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.client.model.Filters;
import com.mongodb.reactivestreams.client.MongoClient;
import com.mongodb.reactivestreams.client.MongoClients;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.tools.TestServer;
import com.pelrovex.ml.tools.utils.MergeTools;
import com.pelrovex.operate.json.Json;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/** Merges centre databases and etcd data of actual (and logic) servers 77 into 76 through the program's MergeTools. */
class MergeToolsTest {
    static MongoClient mongo;
    static EtcdMgr etcd;

    @BeforeAll
    static void merge() throws Exception {
        TestServer.start();
        mongo = MongoClients.create(TestServer.MONGO);
        etcd = TestServer.get(EtcdMgr.class);
        for (int id : new int[]{76, 77}) {
            etcd.set(Keys.Server.getActualServerKey(id), ("{\"id\":" + id + ",\"logicServers\":[" + id + "]}").getBytes());
            // mergeTimes is (id - 75) % 2, giving 1 for 76 and 0 for 77; the etcd test expects 2
            // and 1 afterwards.
            etcd.set(Keys.Server.getLogicServerKey(id), ("{\"id\":" + id + ",\"mergeTimes\":" + (id - 75) % 2 + "}").getBytes());
        }
        // Arguments are guid, logic server, name, level, recharge and days since logout; 7602
        // (level 10, no recharge, 30 days) and 7702 (level 70, recharge 100, 200 days) are
        // expected to vanish, while 7604 (recharge 50, 30 days) and 7703 (recharge 300, 200 days)
        // stay.
        put(76, "PLAYER", player(7601, 76, "Dup", 60, 500, 0), player(7602, 76, "p2", 10, 0, 30), player(7603, 76, "p3", 10, 0, 1),
                player(7604, 76, "p4", 10, 50, 30));
        put(77, "PLAYER", player(7701, 77, "Dup", 70, 1000, 0), player(7702, 77, "p5", 70, 100, 200), player(7703, 77, "p6", 70, 300, 200));
        // Login-database accounts: 7602 has history on 76 only, 7702 on 77 and on server 1.
        put(0, "ACCOUNT", account(7602, 76), account(7702, 77, 1));
        // Guild levels are 2 and 3 on 76, and 1 and 4 on 77.
        put(76, "GUILD", new Document("guid", 1L).append("level", 2), new Document("guid", 2L).append("level", 3));
        put(77, "GUILD", new Document("guid", 3L).append("level", 1), new Document("guid", 4L).append("level", 4));
        put(76, "BOSS_REWARD_FIRST_BLOOD", new Document("server", 76).append("users", List.of(kv(1, List.of(7601L)))));
        put(77, "BOSS_REWARD_FIRST_BLOOD", new Document("server", 77).append("users", List.of(kv(1, List.of(7701L)), kv(2, List.of(7701L)))));
        put(76, "TRANSMIGRATION_DONATE", donate(76, 2, 50, List.of(1)));
        // Donation progress: 76 at donate id 2 with 50, 77 at donate id 3 with 10.
        put(77, "TRANSMIGRATION_DONATE", donate(77, 3, 10, List.of(1, 2)));
        put(76, "CHAT_RECORD", new Document("text", "76"));
        // After the merge, 76 is expected to hold no chat records while 77 keeps its one, and 76
        // to hold all three dungeons.
        put(77, "CHAT_RECORD", new Document("text", "77"));
        put(76, "DUNGEON", new Document("guid", 76L));
        put(77, "DUNGEON", new Document("guid", 77L), new Document("guid", 78L));

        MergeTools tools = TestServer.get(MergeTools.class);
        // The target is read back from etcd so both merge calls get the seeded logicServers list.
        ActualServerInfo target = Json.from(etcd.getBytes(Keys.Server.getActualServerKey(76)), ActualServerInfo.class);
        tools.mergeDB(target, Set.of(77));
        tools.mergeEtcdData(target, Set.of(77));
    }

    @AfterAll
    static void close() {
        mongo.close();
        for (int id : new int[]{76, 77}) {
            etcd.delete(Keys.Server.getActualServerKey(id));
            etcd.delete(Keys.Server.getLogicServerKey(id));
        }
    }

    @Test
    void etcdDataOfTheMergedServerMovesToTheTarget() {
        // 77's actual-server key is gone, so reading it yields null.
        assertNull(Json.from(etcd.getBytes(Keys.Server.getActualServerKey(77)), ActualServerInfo.class));
        assertEquals(List.of(76, 77), Json.from(etcd.getBytes(Keys.Server.getActualServerKey(76)), ActualServerInfo.class).getLogicServers());
        // Merge counts went from 1 to 2 on 76 and from 0 to 1 on 77.
        assertEquals(2, Json.from(etcd.getBytes(Keys.Server.getLogicServerKey(76)), LogicServerInfo.class).getMergeTimes());
        assertEquals(1, Json.from(etcd.getBytes(Keys.Server.getLogicServerKey(77)), LogicServerInfo.class).getMergeTimes());
    }

    @Test
    void aFailingEtcdMergeDeletesNoMergedServer() {
        // Server 74 names logic servers 74 and 75, none of which, nor target 73, has an etcd
        // entry; the merge throws NullPointerException and 74's entry must stay as it was.
        etcd.set(Keys.Server.getActualServerKey(74), "{\"id\":74,\"logicServers\":[74,75]}".getBytes());
        ActualServerInfo target = Json.from("{\"id\":73,\"logicServers\":[73]}", ActualServerInfo.class);
        try {
            assertThrows(NullPointerException.class, () -> TestServer.get(MergeTools.class).mergeEtcdData(target, Set.of(74)));
            assertEquals(List.of(74, 75), Json.from(etcd.getBytes(Keys.Server.getActualServerKey(74)), ActualServerInfo.class).getLogicServers());
        } finally {
            etcd.delete(Keys.Server.getActualServerKey(74));
        }
    }

    @Test
    void directCollectionsAreCopiedAndDropOnlyOnesEmptied() {
        assertEquals(Set.of(76L, 77L, 78L), Set.copyOf(field(find(76, "DUNGEON"), "guid")));
        assertEquals(0, find(76, "CHAT_RECORD").size());
        assertEquals(1, find(77, "CHAT_RECORD").size());
    }

    @Test
    void playersAreCleanedRenamedAndTheirRechargeReset() {
        List<Document> players = find(76, "PLAYER");
        players.sort(java.util.Comparator.comparing(d -> d.getLong("guid")));
        assertEquals(List.of(7601L, 7603L, 7604L, 7701L, 7703L), field(players, "guid"));
        // Only the duplicated name Dup changes, the copies becoming S76·Dup and S77·Dup.
        assertEquals(List.of("S76·Dup", "p3", "p4", "S77·Dup", "p6"), field(players, "name"));
        Document renamed = players.get(0);
        // The first prop of the renamed player's first mail has dictId 1001, while 7603, not
        // renamed, has no mail.
        assertEquals(1001, renamed.getList("mails", Document.class).get(0).getList("props", Document.class).get(0).get("dictId"));
        // Its recharge product ids, seeded as 1 and 2, are emptied.
        assertEquals(List.of(), renamed.get("privilege", Document.class).getList("allRechargeProductIds", Integer.class));
        assertEquals(0, players.get(1).getList("mails", Document.class).size());
        // an account on one server goes with its player; one on more servers loses that server only
        assertEquals(0, find(0, "ACCOUNT", 7602).size());
        assertEquals(1, find(0, "ACCOUNT", 7702).get(0).getList("historyServers", Document.class).size());
    }

    @Test
    void guildsUpToTheMergeCountLevelAreDropped() {
        // With the target's merge count reaching 2, guilds at levels 1 and 2 go, and guids 2
        // (level 3) and 4 (level 4) stay.
        assertEquals(Set.of(2L, 4L), Set.copyOf(field(find(76, "GUILD"), "guid")));
    }

    @Test
    void bossFirstBloodAndTransmigrationDonationAreCombined() {
        Document boss = find(76, "BOSS_REWARD_FIRST_BLOOD").get(0);
        // User lists are joined per key: key 1 holds 7601 then 7701, and key 2, present only on
        // 77, comes over as it was.
        assertEquals(List.of(kv(1, List.of(7601L, 7701L)), kv(2, List.of(7701L))), boss.get("users"));
        Document donate = find(76, "TRANSMIGRATION_DONATE").get(0);
        // 76's document keeps its serverId but takes 77's progress, donate id 3 with current 10,
        // in place of its own 2 and 50.
        assertEquals(List.of(76, 3, 10L), List.of(donate.get("serverId"), donate.get("currentDonateId"), donate.get("current")));
    }

    /**
     * Builds a player logged out daysAway days before now, with recharge product ids 1 and 2,
     * recharge stored under statistics key 101, and no mail.
     */
    static Document player(long guid, int logic, String name, int level, long recharge, int daysAway) {
        return new Document("guid", guid).append("userId", guid).append("logicServerId", logic).append("name", name)
                .append("level", level).append("logoutTimestamp", System.currentTimeMillis() - daysAway * 86_400_000L)
                .append("privilege", new Document("allRechargeProductIds", List.of(1, 2)))
                .append("statistic", new Document("statistics", List.of(kv(101, recharge)))).append("mails", List.of());
    }

    static Document account(long guid, int... servers) {
        return new Document("guid", guid).append("historyServers", java.util.Arrays.stream(servers)
                .mapToObj(s -> new Document("logicServerId", s).append("playerGuid", s == 1 ? 1L : guid)).collect(Collectors.toList()));
    }

    static Document donate(int server, int donateId, long current, List<Integer> completed) {
        return new Document("serverId", server).append("currentDonateId", donateId).append("type", 1)
                .append("current", current).append("target", 100L).append("completed", completed);
    }

    static Document kv(int key, Object value) {
        return new Document("key", key).append("value", value);
    }

    static String db(int server) {
        // Server 0 selects the login database; any other id selects that server's centre database.
        return server == 0 ? "MUD_206_LOGIN" : "MUD_206_CENTER_" + server;
    }

    static void put(int server, String collection, Document... documents) {
        Mono.from(mongo.getDatabase(db(server)).getCollection(collection).insertMany(List.of(documents))).block();
    }

    static List<Document> find(int server, String collection, long... guid) {
        var c = mongo.getDatabase(db(server)).getCollection(collection);
        return Flux.from(guid.length == 0 ? c.find() : c.find(Filters.eq("guid", guid[0]))).collectList().block();
    }

    static List<Object> field(List<Document> documents, String name) {
        return documents.stream().map(d -> d.get(name)).collect(Collectors.toList());
    }
}
