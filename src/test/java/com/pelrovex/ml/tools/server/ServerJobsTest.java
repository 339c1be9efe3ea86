/*
 * Tests server management routes of the in-process service against etcd registrations and the
 * Mongo centre databases. Actual 46 (logic 46–48) has a running GameServerStandIn with players
 * 4601 and 4602 online. Actual 47 (logic 49) has no running game server except while one test
 * starts one. start inserts three players. servers() rewrites all six etcd entries before every
 * test, because some tests change names, status and maxUsers. Tests check routes through their
 * JSON reply, through the commands s46 received, through etcd contents, or through an exported
 * workbook.
 */
package com.pelrovex.ml.tools.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Updates;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.stub.GameServerStandIn;
import com.pelrovex.ml.tools.TestServer;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.operate.json.Json;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

/** Server list, invitation codes, kick / reset first recharge, currency export, direct recharge, ranks, broadcast. Actual 46 (logic 46-48) runs, actual 47 (logic 49) does not. */
class ServerJobsTest {
    static EtcdMgr etcd;
    static GameServerStandIn s46;

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
        etcd = TestServer.get(EtcdMgr.class);
        // The arguments are db, guid, logic, level, combatPower and tower. Diamonds are level*10:
        // 300 for 4901, 500 for 4601 and 200 for 4602, the values the currency export checks.
        player(47, 4901, 49, 30, 900, 7);
        player(46, 4601, 46, 50, 500, 12);
        player(46, 4602, 47, 20, 800, 3);
        s46 = GameServerStandIn.start(Map.of("mongo", TestServer.MONGO, "id", "46", "online", "4601,4602"));
    }

    @BeforeEach
    void servers() {
        // These are the starting values every test sees, whatever an earlier test wrote.
        put("/206/server/actual/46", "{'id':46,'logicServers':[46,47,48]}");
        put("/206/server/actual/47", "{'id':47,'logicServers':[49]}");
        put("/206/server/logic/46", "{'id':46,'name':'srv-alpha-46','openTime':'2024-03-10T10:00:00','status':'HOT','maxUsers':100,'autoEnableSupport':true}");
        put("/206/server/logic/47", "{'id':47,'name':'srv-beta-47','openTime':'2024-05-01T00:00:00','mergeTime':'2024-06-01T00:00:00','status':'MAINTAIN','maxUsers':100}");
        put("/206/server/logic/48", "{'id':48,'name':'srv-gamma-48','openTime':'2024-07-01T00:00:00','status':'HOT','maxUsers':100}");
        put("/206/server/logic/49", "{'id':49,'name':'srv-delta-49','openTime':'2024-08-01T00:00:00','status':'FULL','maxUsers':100}");
    }

    @AfterAll
    static void stop() {
        s46.close();
    }

    static void put(String key, String json) {
        // Single quotes become double quotes, so the JSON can be written without escaping.
        etcd.set(key, json.replace('\'', '"').getBytes(UTF_8));
    }

    /** A player in centre database of actual server db, with diamonds = level * 10 and a nether-tower floor. */
    static void player(int db, long guid, int logic, int level, long combatPower, int tower) {
        // The database is chosen by the actual server number, so logic 46 and 47 share
        // MUD_206_CENTER_46.
        var players = TestServer.get(AppMongoMgr.class).getClient().getDatabase("MUD_206_CENTER_" + db);
        PlayerData p = new PlayerData();
        p.setGuid(guid);
        p.setLogicServerId(logic);
        p.setName("srv-" + guid);
        p.setLevel(level);
        p.setCombatPower(combatPower);
        p.getCurrency().put(1, level * 10L);
        Mono.from(players.getCollection("PLAYER", PlayerData.class).insertOne(p)).block();
        // netherTower is set by a raw update on the inserted document; rank type 3 reads it.
        Mono.from(players.getCollection("PLAYER").updateOne(Filters.eq("guid", guid), Updates.set("netherTower", tower))).block();
    }

    static JsonNode post(String path, String body) throws Exception {
        HttpResponse<String> rsp = TestServer.call(path, body.replace('\'', '"'));
        // Any non-200 answer fails here, with its body as the message.
        assertEquals(200, rsp.statusCode(), rsp.body());
        return Json.mapper().readTree(rsp.body());
    }

    static JsonNode logic(int id) throws Exception {
        return Json.mapper().readTree(etcd.getBytes("/206/server/logic/" + id));
    }

    static List<Integer> ids(JsonNode rows) {
        List<Integer> ids = new ArrayList<>();
        rows.forEach(r -> {
            // Only logic ids 46–49 are kept, so other servers registered in the shared etcd do not
            // change the compared lists.
            if (r.path("logicId").asInt() >= 46 && r.path("logicId").asInt() <= 49) {
                ids.add(r.path("logicId").asInt());
            }
        });
        return ids;
    }

    @Test
    void logicListFiltersAndPages() throws Exception {
        // idRange 46-49 matches four servers. With pageSize 3, page 2 holds only 49, whose actual
        // server is 47.
        JsonNode page = post("/proxy/server/logic/list", "{'idRange':'46-49','pageNum':2,'pageSize':3}");
        assertEquals(4, page.path("total").asInt());
        assertEquals(List.of(49), ids(page.path("rows")));
        assertEquals(47, page.path("rows").get(0).path("actualServerId").asInt());
        // Open times of 05-01 and 07-01 fall inside both ranges. The second range ends exactly on
        // them, so both bounds are inclusive.
        assertEquals(List.of(47, 48), ids(post("/proxy/server/logic/list", "{'beginTime':'2024-04-01','endTime':'2024-07-15'}").path("rows")));
        assertEquals(List.of(47, 48), ids(post("/proxy/server/logic/list", "{'beginTime':'2024-05-01','endTime':'2024-07-01'}").path("rows")));
        // Status 3 matches only 49, the FULL server.
        assertEquals(List.of(49), ids(post("/proxy/server/logic/list", "{'status':3,'pageSize':100}").path("rows")));
        // Search by the name fragment finds 48. It has no mergeTime, so the field is null.
        JsonNode found = Json.mapper().readTree(TestServer.call("/proxy/server/logic/search/srv-gamma", null).body()).path("data");
        assertEquals(List.of(48), ids(found));
        assertTrue(found.get(0).path("mergeTime").isNull(), "never merged");
        assertTrue(post("/proxy/server/actual/list", "").path("data").toString().contains("{\"id\":47,\"logicServers\":[49]"));
    }

    @Test
    void updateOneStatusAndRecommend() throws Exception {
        // Status 0 is stored as MAINTAIN, and the new name is stored too.
        post("/proxy/server/update", "{'logicId':48,'serverName':'srv-gamma-48x','status':0}");
        assertEquals("srv-gamma-48x", logic(48).path("name").asText());
        assertEquals("MAINTAIN", logic(48).path("status").asText());
        // Without ids the status applies to every server, so 47 turns from MAINTAIN to GOOD. The
        // call also clears autoEnableSupport on 46.
        assertEquals(0, post("/proxy/server/update/status", "{'status':1}").path("code").asInt());
        assertEquals("GOOD", logic(47).path("status").asText());
        assertFalse(logic(46).path("autoEnableSupport").asBoolean());
        // With ids only 49 changes; 47 stays GOOD.
        post("/proxy/server/update/status", "{'ids':[49],'status':0}");
        assertEquals("MAINTAIN", logic(49).path("status").asText());
        assertEquals("GOOD", logic(47).path("status").asText());
        // maxUsers changes only on the listed ids. The later call without ids sets it on all of
        // them.
        post("/proxy/server/update/recommend", "{'ids':[46,49],'maxUsers':777}");
        assertEquals(777, logic(49).path("maxUsers").asInt());
        assertEquals(100, logic(47).path("maxUsers").asInt());
        post("/proxy/server/update/recommend", "{'maxUsers':100}");
        assertEquals(100, logic(46).path("maxUsers").asInt());
    }

    @Test
    void invitationCodeGenerateAndQuery() throws Exception {
        // With the stored code removed, the query answers code 0 with null data. Generate then
        // stores a code that the query returns.
        etcd.delete("/206/invitation/code/46");
        JsonNode none = post("/proxy/server/invitationCode/query/46", "");
        assertEquals(0, none.path("code").asInt());
        assertTrue(none.path("data").isNull());
        String code = post("/proxy/server/invitationCode/generate", "{'serverId':46,'termOfValidit':30}").path("data").path("codeStr").asText();
        assertEquals(code, post("/proxy/server/invitationCode/query/46", "").path("data").path("codeStr").asText());
    }

    @Test
    void kickAndResetFirstRechargeTryReviewAndNameTheUnreachable() throws Exception {
        // Kicking actual 46 empties its online list. Actual 47 has no running game server and gets
        // the unreachable message.
        assertEquals("踢人成功!", post("/proxy/server/kickUser/46", "").path("msg").asText());
        assertTrue(s46.getOnline().isEmpty());
        assertEquals("真实服无法连接！", post("/proxy/server/kickUser/47", "").path("msg").asText());
        // The ids are actual servers. Actual 46 receives all three of its logic ids, and the
        // message names actual 47 as unreachable.
        assertEquals("[实际服务器47无法连接],", post("/proxy/server/resetFirstRecharge", "{'ids':[46,47]}").path("msg").asText());
        assertTrue(s46.getReceived().contains("resetFirstRecharge logicServerIds: 46 logicServerIds: 47 logicServerIds: 48"));
        // A REVIEW-version server for 47 is started. While it is open, kick and reset both
        // succeed; closing it leaves 47 down for later tests.
        try (GameServerStandIn review = GameServerStandIn.start(Map.of("mongo", TestServer.MONGO, "id", "47", "version", "REVIEW", "online", "4901"))) {
            assertEquals(0, post("/proxy/server/kickUser/47", "").path("code").asInt());
            assertTrue(review.getOnline().isEmpty());
            assertEquals("重置成功", post("/proxy/server/resetFirstRecharge", "{'ids':[46,47]}").path("msg").asText());
        }
    }

    @Test
    void currencyExportHasARowPerPlayerSortedByServer() throws Exception {
        String path = "/proxy/server/query/currency";
        // Counts streaming-workbook temp files before the export, so the export can be checked for
        // removing its own.
        long temp = sxssfTempFiles();
        // The body is read as bytes because the answer is an xlsx workbook.
        HttpResponse<byte[]> rsp = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.URL + path))
                .header("sign", TestServer.sign(path, "")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, rsp.statusCode(), new String(rsp.body(), UTF_8));
        List<String> mine = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(rsp.body()))) {
            for (Row row : wb.getSheetAt(0)) {
                // Only rows named "srv-" come from this test. Columns 0, 1 and 4 are logic server,
                // guid and diamonds: "47/4602/200" is player 4602 on logic 47 with level 20*10.
                if (row.getCell(2).getStringCellValue().startsWith("srv-")) {
                    mine.add(row.getCell(0).getStringCellValue() + "/" + row.getCell(1).getStringCellValue() + "/" + (long) row.getCell(4).getNumericCellValue());
                }
            }
        }
        assertEquals(List.of("46/4601/500", "47/4602/200", "49/4901/300"), mine);
        assertEquals(temp, sxssfTempFiles(), "the streaming workbook's temporary sheet is removed");
    }

    /**
     * Counts "poi-sxssf-sheet" files in the temp folder's poifiles directory, or 0 when that
     * directory does not exist.
     */
    static long sxssfTempFiles() throws Exception {
        Path dir = Path.of(System.getProperty("java.io.tmpdir"), "poifiles");
        if (!Files.isDirectory(dir)) {
            return 0;
        }
        try (var files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("poi-sxssf-sheet")).count();
        }
    }

    @Test
    void broadcastToOneOrAllReportsServersNotOnline() throws Exception {
        // The broadcast to running actual 46 is forwarded. Actual 47 fails with a message that
        // names it.
        assertEquals(0, post("/proxy/broadcast/send", "{'actualServerId':46,'content':'srv hello'}").path("code").asInt());
        assertTrue(s46.getReceived().contains("broadcast message: \"srv hello\""));
        assertTrue(post("/proxy/broadcast/send", "{'actualServerId':47,'content':'x'}").path("msg").asText().contains(":47发送失败,错误原因:服务器未开启"));
        // Sending to every server reports 47 only, not 46 or server 1.
        String all = post("/proxy/broadcast/send", "{'content':'srv all'}").path("msg").asText();
        assertTrue(all.contains(":47发送失败") && !all.contains(":46发送失败") && !all.contains(":1发送失败"), all);
        assertTrue(s46.getReceived().contains("broadcast message: \"srv all\""));
    }

    @Test
    void directRechargePassesOnTheServersErrorNumber() throws Exception {
        // The recharge to online player 4601 is forwarded. Actual 47 and product 999 are each
        // refused with their own message.
        assertEquals(0, post("/proxy/recharge/directly", "{'actualServerId':46,'userId':4601,'productId':102}").path("code").asInt());
        assertTrue(s46.getReceived().contains("directRecharge id: 102 user: 4601"));
        assertEquals("未找到目标服务器", post("/proxy/recharge/directly", "{'actualServerId':47,'userId':4901,'productId':102}").path("msg").asText());
        assertEquals("未找到目标档位", post("/proxy/recharge/directly", "{'actualServerId':46,'userId':4601,'productId':999}").path("msg").asText());
    }

    @Test
    void rankListOfEachType() throws Exception {
        // Server 47 is a logic id sharing actual 46's database with logic 46, so both 4601 and
        // 4602 are ranked. Types 1, 2 and 3 sort by level, combat power and tower floor, highest
        // first.
        String[] expected = {"4601:50,4602:20", "4602:800,4601:500", "4601:12,4602:3"};
        for (int type = 1; type <= 3; type++) {
            List<String> rows = new ArrayList<>();
            post("/proxy/rank/list", "{'serverId':47,'rankingType':" + type + "}").path("rows")
                    .forEach(r -> rows.add(r.path("playerId").asText() + ":" + r.path("rankingValue").asText()));
            assertEquals(expected[type - 1], String.join(",", rows));
        }
        // Logic 49's actual server is not running, so it gets the not-open message. Unknown server
        // 45999 gets code 1.
        assertEquals("服务器未开启", post("/proxy/rank/list", "{'serverId':49,'rankingType':1}").path("msg").asText());
        assertEquals(1, post("/proxy/rank/list", "{'serverId':45999,'rankingType':1}").path("code").asInt());
    }
}
