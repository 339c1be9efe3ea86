/*
 * Tests the user proxy routes of the in-process service against logic server 51, whose game server
 * here is a GameServerStandIn with player 5100001 online. start registers actual server 51 and
 * logic servers 51 and 52 in etcd, empties and refills the centre PLAYER collection, and inserts
 * four login accounts. Each test then calls a route and checks one of two things: for the online
 * player, the command text the game server received; for offline players, the document stored in
 * Mongo. The mapper, the game server handle and both collections are shared statics set once in
 * start. Some tests change that fixture data (a rename, an account deletion, a phone conversion).
 */
package com.pelrovex.ml.tools.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrovex.ml.core.dao.activity.status.ActivityStatusOfAddUpRecharge;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.login.AccountEntity;
import com.pelrovex.ml.core.dao.user.props.Props;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.stub.GameServerStandIn;
import com.pelrovex.ml.tools.TestServer;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.mongodb.client.model.Filters;
import com.mongodb.reactivestreams.client.MongoCollection;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

/** Users, backpacks, accounts and the non-standard routes on actual/logic server 51, player 5100001 online. */
class UserJobsTest {
    static final ObjectMapper JSON = new ObjectMapper();
    static GameServerStandIn centre;
    static MongoCollection<PlayerData> players;
    static MongoCollection<AccountEntity> accounts;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        EtcdMgr etcd = TestServer.get(EtcdMgr.class);
        // Actual server 51 lists only logic 51 and gives the Mongo endpoint its centre data lives
        // on. Logic 52 is registered but no actual server lists it; the last checks of the first
        // test rely on that.
        etcd.set("/206/server/actual/51", bytes("{\"id\":51,\"logicServers\":[51],\"mongoSettings\":{\"endpoints\":[\"127.0.0.1:27018\"]}}"));
        etcd.set("/206/server/logic/51", bytes("{\"id\":51,\"name\":\"user\",\"status\":\"GOOD\"}"));
        etcd.set("/206/server/logic/52", bytes("{\"id\":52,\"name\":\"user-no-actual\",\"status\":\"GOOD\"}"));
        // Only 5100001 counts as online, so routes for it go to this game server and routes for
        // any other player go to the database.
        centre = GameServerStandIn.start(Map.of("mongo", TestServer.MONGO, "id", "51", "online", "5100001"));
        AppMongoMgr mongo = TestServer.get(AppMongoMgr.class);
        // Dropping first makes every run start empty. Otherwise the two 5100005 inserts below
        // would pile up on each run.
        Mono.from(mongo.getMongoDatabase("MUD_206_CENTER_51").drop()).block();
        players = mongo.getMongoDatabase("MUD_206_CENTER_51").getCollection("PLAYER", PlayerData.class);
        accounts = mongo.getMongoDatabase("MUD_206_LOGIN").getCollection("ACCOUNT", AccountEntity.class);
        // Removes accounts 51001–51004 left by an earlier run so the inserts below do not add
        // second copies.
        Mono.from(accounts.deleteMany(Filters.gte("guid", 51000))).block();
        PlayerData sealed = player(5100002, "useroff", true);
        PlayerData unknownProp = player(5100006, "userodd", false);
        // Key 1 holds the diamond, so this gives it a dict id the list route cannot name; the
        // backpack list then shows an empty name for it.
        unknownProp.getBackpack().getAllUnbindProps().get(1).setDictId(999999);
        ActivityStatusOfAddUpRecharge addUp = new ActivityStatusOfAddUpRecharge();
        addUp.setAddUpRechargeDays(1);
        // Activity key 8 gets add-up recharge status for sealed player 5100002 only. Sealed
        // 5100004 lacks it, which is the last refusal case in setAddUpRechargeDays.
        sealed.getNormalActivities().put(8, addUp);
        // 5100005 is inserted twice on purpose, so a lookup by role finds two documents.
        for (PlayerData p : List.of(player(5100001, "useron", false), sealed, player(5100003, "userfree", false),
                player(5100004, "userplain", true), player(5100005, "userdup", true), player(5100005, "userdup", true), unknownProp)) {
            Mono.from(players.insertOne(p)).block();
        }
        // Accounts 51003 and 51004 both point to role 5100004, so the conversion finds several
        // accounts for it. Account 51002's sdk id already holds the number 13951000000.
        account(51001, "user-third", "user-sdk", 5100001);
        account(51002, "user-a", "mobile_13951000000", 5100003);
        account(51003, "user-b", "user-b", 5100004);
        account(51004, "user-c", "user-c", 5100004);
    }

    @AfterAll
    static void stop() {
        centre.close();
        TestServer.get(EtcdMgr.class).delete("/206/server/actual/51");
        TestServer.get(EtcdMgr.class).delete("/206/server/logic/51");
        TestServer.get(EtcdMgr.class).delete("/206/server/logic/52");
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Prop guids come from the player guid: diamond = guid*10+1 and sword = guid*10+2. For 5100004
     * that gives 51000041 and 51000042, the id the backpack test zeroes. Unbind props are keyed by
     * 1, equip props by their own guid.
     */
    static PlayerData player(long guid, String name, boolean seal) {
        PlayerData p = new PlayerData();
        p.setGuid(guid);
        p.setName(name);
        p.setSeal(seal);
        Props diamond = new Props();
        diamond.setGuid(guid * 10 + 1);
        diamond.setDictId(1);
        diamond.setCount(100);
        p.getBackpack().getAllUnbindProps().put(1, diamond);
        Props sword = new Props();
        sword.setGuid(guid * 10 + 2);
        sword.setDictId(2001);
        sword.setCount(1);
        p.getBackpack().getAllEquipProps().put(sword.getGuid(), sword);
        return p;
    }

    static void account(long guid, String thirdParty, String sdk, long role) {
        AccountEntity a = new AccountEntity();
        a.setGuid(guid);
        a.setThirdPartyUserId(thirdParty);
        a.setSdkUserId(sdk);
        AccountEntity.HistoryServer h = new AccountEntity.HistoryServer();
        h.setLogicServerId(51);
        h.setPlayerGuid(role);
        a.getHistoryServers().add(h);
        Mono.from(accounts.insertOne(a)).block();
    }

    static JsonNode call(String path, String body) throws Exception {
        return JSON.readTree(TestServer.call(path, body).body());
    }

    /**
     * Takes the first match, or null when none. For 5100005 only one of its two documents is seen.
     */
    static PlayerData stored(long guid) {
        return Mono.from(players.find(Filters.eq("guid", guid)).first()).block();
    }

    /**
     * Polls up to 50 times with 100 ms sleeps, about five seconds, then asserts once more so a
     * timeout fails on the final state. It is for writes that may land after the route has
     * answered.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Monitor threads of the MongoDB clients open in this process (the service runs in it). */
    static long mongoClientThreads() {
        // Counts live threads named with the "cluster-" prefix, which is used here to see whether
        // a client stays open.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("cluster-")).count();
    }

    @Test
    void queryAndUpdateUsersOnlineAndOffline() throws Exception {
        long clientThreads = mongoClientThreads();
        JsonNode byId = call("/proxy/user/list", "{\"logicId\":51,\"playerId\":5100001}").get("data");
        assertEquals("useron", byId.get(0).get("playerName").asText());
        // The online player reports online status 1. The offline sealed player below reports 2 for
        // both online status and seal status.
        assertEquals(1, byId.get(0).get("onlineStatus").asInt());
        JsonNode byName = call("/proxy/user/list", "{\"logicId\":51,\"playerName\":\"useroff\"}").get("data");
        assertEquals(2, byName.get(0).get("onlineStatus").asInt());
        assertEquals(2, byName.get(0).get("sealUserStatus").asInt());
        // A list request naming neither a player id nor a name is refused with code 1.
        assertEquals(1, call("/proxy/user/list", "{\"logicId\":51}").get("code").asInt());

        // For the online player the update is forwarded as a command; chatStatus 2 turns into
        // disableChat: true.
        call("/proxy/user/update", "{\"logicId\":51,\"playerId\":5100001,\"playerName\":\"useron\",\"chatStatus\":2,\"sealUserStatus\":1}");
        assertTrue(centre.getReceived().contains("disableUser user: 5100001 name: \"useron\" disableChat: true"), centre.getReceived().toString());
        // Offline player 5100003 gets code 0 and the rename and chat seal written to Mongo. The
        // write is polled because it can land after the response.
        assertEquals(0, call("/proxy/user/update", "{\"logicId\":51,\"playerId\":5100003,\"playerName\":\"usernew\",\"chatStatus\":2,\"sealUserStatus\":1}").get("code").asInt());
        until(() -> "usernew".equals(stored(5100003).getName()) && stored(5100003).isSealChat());
        until(() -> mongoClientThreads() <= clientThreads); // the per-request client of the player's server is closed

        // logic server 52 is on no actual server
        assertEquals("[]", call("/proxy/user/list", "{\"logicId\":52,\"playerId\":5100003}").get("data").toString());
        // With no actual server for logic 52, the list route returns empty data, while both update
        // routes return code 2.
        assertEquals(2, call("/proxy/user/update", "{\"logicId\":52,\"playerId\":5100003,\"playerName\":\"userx\",\"chatStatus\":1,\"sealUserStatus\":1}").get("code").asInt());
        assertEquals(2, call("/proxy/user/backpack/update", "{\"logicId\":52,\"playerId\":5100003,\"onlyId\":51000031,\"number\":1}").get("code").asInt());
    }

    @Test
    void listAndUpdateBackpacks() throws Exception {
        // Rows come diamond first, then sword, and their names are read from the tables.
        JsonNode rows = call("/proxy/user/backpack/list", "{\"logicId\":51,\"playerId\":5100004}").get("data");
        assertEquals("钻石", rows.get(0).get("name").asText());
        assertEquals("铁剑", rows.get(1).get("name").asText());
        rows = call("/proxy/user/backpack/list", "{\"logicId\":51,\"playerId\":5100006}").get("data");
        assertEquals(List.of("", "铁剑"), List.of(rows.get(0).get("name").asText(), rows.get(1).get("name").asText()));

        // For the online player the removal is forwarded as deleteUserProps with the diamond's
        // guid, 5100001*10+1 = 51000011, and amount 5.
        call("/proxy/user/backpack/update", "{\"logicId\":51,\"playerId\":5100001,\"onlyId\":51000011,\"number\":5}");
        assertTrue(centre.getReceived().contains("deleteUserProps user: 5100001 propsId: 51000011 amount: 5"));
        // For offline 5100004, number 0 sets the stored sword's count to 0. An onlyId matching no
        // prop (9) returns code 2.
        assertEquals(0, call("/proxy/user/backpack/update", "{\"logicId\":51,\"playerId\":5100004,\"onlyId\":51000042,\"number\":0}").get("code").asInt());
        until(() -> stored(5100004).getBackpack().getAllEquipProps().get(51000042L).getCount() == 0);
        assertEquals(2, call("/proxy/user/backpack/update", "{\"logicId\":51,\"playerId\":5100004,\"onlyId\":9,\"number\":1}").get("code").asInt());
    }

    @Test
    void findAndDeleteAccounts() throws Exception {
        // Account lookup by the path value "user-third" finds account 51001 through its
        // third-party id.
        JsonNode found = call("/proxy/user/account/user-third", null).get("data");
        assertEquals(51001, found.get(0).get("guid").asLong());
        // A non-numeric id is refused with an error message. After deleting 51001, the same lookup
        // as above returns the not-found message.
        assertEquals("参数错误！", call("/proxy/user/account/delete/x51", null).get("msg").asText());
        assertEquals("删除成功！", call("/proxy/user/account/delete/51001", null).get("msg").asText());
        assertEquals("未查询到账号信息！", call("/proxy/user/account/user-third", null).get("msg").asText());
    }

    @Test
    void setAddUpRechargeDays() throws Exception {
        String path = "/proxy/nonstandard/setAddUpRechargeDays";
        String body = "{\"server\":51,\"days\":3,\"role\":";
        // The guards are tried in this order: unknown role 5199999; duplicate role 5100005;
        // unsealed 5100001; sealed 5100004 without activity 8. Each has its own message.
        assertEquals("找不到指定玩家的数据", call(path, body + "5199999}").get("msg").asText());
        assertEquals("找到多条玩家数据, 请检查服务器数据.", call(path, body + "5100005}").get("msg").asText());
        assertEquals("玩家账号未封禁, 请先封禁后再执行此操作.", call(path, body + "5100001}").get("msg").asText());
        assertEquals("玩家数据中找不到累充数据", call(path, body + "5100004}").get("msg").asText());
        // Sealed 5100002 with activity 8 succeeds. Days goes from 1 to 3 and the receive days are
        // filled in as 1, 2, 3.
        assertEquals(0, call(path, body + "5100002}").get("code").asInt());
        ActivityStatusOfAddUpRecharge addUp = (ActivityStatusOfAddUpRecharge) stored(5100002).getNormalActivities().get(8);
        assertEquals(3, addUp.getAddUpRechargeDays());
        assertEquals(List.of(1, 2, 3), addUp.getReceiveDays());
    }

    @Test
    void convertToMobileAccount() throws Exception {
        String path = "/proxy/nonstandard/convertToMobileAccount";
        // Refusals here, in order: bad number format, a number already bound through account
        // 51002, no account for role 5199999, and two accounts (51003 and 51004) for role 5100004.
        assertEquals("手机号码格式错误", call(path, "{\"role\":5100004,\"tel\":\"1234\"}").get("msg").asText());
        assertEquals("手机号已绑定账户.", call(path, "{\"role\":5100004,\"tel\":\"13951000000\"}").get("msg").asText());
        assertEquals("找不到账户信息.", call(path, "{\"role\":5199999,\"tel\":\"13951000001\"}").get("msg").asText());
        assertEquals("找到多个账户信息, 请检查服务器数据.", call(path, "{\"role\":5100004,\"tel\":\"13951000001\"}").get("msg").asText());
        // Role 5100003 has one account, 51002. Its sdk id becomes "mobile_" plus the number and
        // its third-party id becomes the bare number.
        assertEquals("修改成功", call(path, "{\"role\":5100003,\"tel\":\"13951000001\"}").get("msg").asText());
        AccountEntity after = Mono.from(accounts.find(Filters.eq("guid", 51002)).first()).block();
        assertEquals("mobile_13951000001", after.getSdkUserId());
        assertEquals("13951000001", after.getThirdPartyUserId());
    }
}
