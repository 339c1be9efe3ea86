/*
 * Runs the activity proxy routes end to end against the shared server. It covers template download
 * and upload, saving an activity whose cfg is parsed from an uploaded workbook, listing with
 * filters and paging, update and delete, and the entrance routes that push to game servers. Most
 * data comes from saveActivity, which downloads a type's template, fills it through filled(),
 * uploads it and saves an activity naming the stored file. Each test uses its own act- name prefix
 * so name filters pick out only its rows.
 */
package com.pelrovex.ml.tools.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.stub.GameServerStandIn;
import com.pelrovex.ml.tools.TestServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ActivityTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Indexed by type minus one: type 5 expects the cfg _t value OperateActivityCfgRank, type 7
     * OperateActivityCfgConstellationLottery.
     */
    private static final String[] CFG = {"Task", "GiftPack", "Exchange", "Investment", "Rank", "MagicReward", "ConstellationLottery"};

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    private static JsonNode call(String path, Object body) throws Exception {
        // null gives a GET, a String is sent as is, anything else is serialized to JSON first.
        HttpResponse<String> rsp = TestServer.call(path, body == null ? null : body instanceof String s ? s : JSON.writeValueAsString(body));
        // The refusals checked in these tests still come back as 200, so they are read from the
        // code and msg fields of the body.
        assertEquals(200, rsp.statusCode(), path + " " + rsp.body());
        return JSON.readTree(rsp.body());
    }

    private static HttpResponse<byte[]> bytes(String path) throws Exception {
        return java.net.http.HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.URL + path))
                .header("sign", TestServer.sign(path, "")).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    /** The type's template with two numeric rows on every sheet. */
    private static byte[] filled(int type) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(bytes("/proxy/activity/download/template/" + type).body()));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // Relies on every template sheet having a header row 0; each header cell gets a value
            // in rows 1 and 2 equal to row*10 + column, e.g. column 3 of row 2 holds 23.
            for (Sheet sheet : wb) {
                for (int r = 1; r <= 2; r++) {
                    Row row = sheet.createRow(r);
                    for (Cell title : sheet.getRow(0)) {
                        row.createCell(title.getColumnIndex()).setCellValue(r * 10 + title.getColumnIndex());
                    }
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    /** Uploads the workbook as multipart, as the web page does (signed over the path); gives the stored file name. */
    private static String upload(String name, byte[] xlsx) throws Exception {
        String b = "actboundary";
        // The part must be named file; the filename sent is name + .xlsx, but callers always use
        // the name the server returns.
        byte[] head = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + ".xlsx\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8);
        // Only the path is signed, with an empty body, so the multipart bytes are outside the
        // signature; the reply body is the bare stored file name, not JSON.
        return TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/activity/upload"))
                .header("Content-Type", "multipart/form-data; boundary=" + b).header("sign", TestServer.sign("/proxy/activity/upload", ""))
                .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, xlsx, ("\r\n--" + b + "--\r\n").getBytes(UTF_8))))
                .build()).body();
    }

    /** Uploads a filled template of the type and saves an activity naming it; gives the activity id. */
    private static String saveActivity(String name, int type, long from) throws Exception {
        String file = upload(name, filled(type));
        // The activity runs from from to from + 100 and is created at from, so one number sets
        // both its time window and its creation time.
        JsonNode rsp = call("/proxy/activity/save", Map.of("name", name, "type", type, "from", from, "to", from + 100,
                "creation", from, "fileName", file));
        assertEquals(0, rsp.get("code").asInt(), rsp.toString());
        return rsp.get("data").asText();
    }

    private static List<String> names(JsonNode rows) {
        List<String> names = new ArrayList<>();
        rows.forEach(r -> names.add(r.get("name").asText()));
        return names;
    }

    @Test
    void everyTypeHasATemplateThatIsParsedAndStoredOnSave() throws Exception {
        for (int type = 1; type <= 7; type++) {
            // Each template's first sheet starts with the background-image header in A1, the
            // column that becomes backgroundIcon.
            try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(bytes("/proxy/activity/download/template/" + type).body()))) {
                assertEquals("背景图", wb.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            }
            // Saving parses the filled workbook; the numeric 10 written at row 1, column 0 comes
            // back as the string "10", not "10.0".
            JsonNode cfg = call("/proxy/activity/info/" + saveActivity("act-type-" + type, type, 1), null).get("data").get("cfg");
            assertEquals("OperateActivityCfg" + CFG[type - 1], cfg.get("_t").asText());
            assertEquals("10", cfg.get("backgroundIcon").asText());
        }
        byte[] task = filled(1);
        assertEquals("未实现的活动类型", call("/proxy/activity/download/template/9", null).get("msg").asText());
        String file = upload("act-download", task);
        // The config download returns the uploaded bytes unchanged; an unknown file gives 404, and
        // ".." is refused as a file name.
        assertArrayEquals(task, bytes("/proxy/activity/download/config?fileName=" + file).body());
        assertEquals(404, bytes("/proxy/activity/download/config?fileName=act-none.xlsx").statusCode());
        assertEquals("文件名不合法", call("/proxy/activity/download/config?fileName=..", null).get("msg").asText());
    }

    @Test
    void saveRefusesBadFilesAndEmptyConfig() throws Exception {
        String file = upload("act-err", filled(1));
        // Each case is file name, type, expected message: a parent-path name, a file never
        // uploaded, a task workbook saved as type 2, which lacks that type's gift-pack sheet, and
        // the unimplemented type 9.
        String[][] cases = {{"../" + file, "1", "文件名不合法"}, {"act-missing.xlsx", "1", "文件不存在，文件名： act-missing.xlsx"},
                {file, "2", "缺少工作表: 礼包配置"}, {file, "9", "未实现指定的活动类型"}};
        for (String[] c : cases) {
            JsonNode rsp = call("/proxy/activity/save", Map.of("name", "act-err", "type", Integer.parseInt(c[1]), "fileName", c[0]));
            assertEquals(c[2], rsp.get("msg").asText());
        }
        String id = saveActivity("act-err", 1, 1);
        ObjectNode activity = (ObjectNode) call("/proxy/activity/info/" + id, null).get("data");
        // fileName still names a valid upload, yet with cfg removed the save is refused for an
        // empty config.
        activity.remove("cfg");
        assertEquals("配置项为空,请重新配置!", call("/proxy/activity/save", activity).get("msg").asText());
    }

    @Test
    void activitiesAreListedSearchedUpdatedAndDeleted() throws Exception {
        String a = saveActivity("act-list-a", 1, 5000);
        String b = saveActivity("act-list-b", 2, 6000);
        saveActivity("act-list-c", 2, 7000);
        // Newest first, c, b, a, whose from and creation times are 7000, 6000 and 5000.
        assertEquals(List.of("act-list-c", "act-list-b", "act-list-a"), names(call("/proxy/activity/list", Map.of("name", "act-list-")).get("rows")));
        assertEquals(List.of("act-list-c", "act-list-b"), names(call("/proxy/activity/list", Map.of("name", "act-list-", "type", 2)).get("rows")));
        // Only b, running 6000 to 6100, falls in the 5500 to 6100 window; a ends at 5100 and c
        // starts at 7000.
        assertEquals(List.of("act-list-b"), names(call("/proxy/activity/list",
                Map.of("name", "act-list-", "beginTime", 5500, "endTime", 6100)).get("rows")));
        // Page 2 of size 2 over the same three rows holds just the oldest, a.
        assertEquals(List.of("act-list-a"), names(call("/proxy/activity/list",
                Map.of("name", "act-list-", "pageNum", 2, "pageSize", 2)).get("rows")));
        assertTrue(call("/proxy/activity/list", Map.of("pageSize", 2)).get("rows").size() <= 2);
        assertEquals(List.of("act-list-b"), names(call("/proxy/activity/search/act-list-b", "").get("data")));

        ObjectNode activity = (ObjectNode) call("/proxy/activity/info/" + b, null).get("data");
        assertEquals(b, activity.get("_id").asText());
        activity.put("name", "act-list-b2");
        assertTrue(call("/proxy/activity/update", activity).get("data").asBoolean());
        ((ObjectNode) activity.get("cfg")).put("backgroundIcon", "edited");
        // Saving with _id present returns b again rather than a new id, and stores both the new
        // name and the edited cfg.
        assertEquals(b, call("/proxy/activity/save", activity).get("data").asText());
        JsonNode stored = call("/proxy/activity/info/" + b, null).get("data");
        assertEquals("act-list-b2", stored.get("name").asText());
        assertEquals("edited", stored.get("cfg").get("backgroundIcon").asText()); // unchanged file: not parsed again

        assertEquals(0, call("/proxy/activity/delete/" + a, null).get("code").asInt());
        assertEquals("未找到活动配置", call("/proxy/activity/info/" + a, null).get("msg").asText());
    }

    @Test
    void entrancesArePushedToAndDeletedFromTheServersInRange() throws Exception {
        // Four etcd entries describe actual and warzone servers 32 and 33, each as {"id":NN} with
        // NN cut from the key's last two characters.
        EtcdMgr etcd = TestServer.get(EtcdMgr.class);
        List<String> keys = List.of("/206/server/actual/32", "/206/server/actual/33", "/206/server/warzone/32", "/206/server/warzone/33");
        keys.forEach(k -> etcd.set(k, ("{\"id\":" + k.substring(k.length() - 2) + "}").getBytes(UTF_8)));
        // Only server 32 gets a running GameServerStandIn, in centre and warzone kinds, so pushes
        // over the range 32 to 33 reach 32 but fail on 33.
        try (GameServerStandIn center = GameServerStandIn.start(Map.of("mongo", TestServer.MONGO, "id", "32"));
             GameServerStandIn warzone = GameServerStandIn.start(Map.of("mongo", TestServer.MONGO, "id", "32", "kind", "warzone"))) {
            String activity = saveActivity("act-ent-act", 7, 1);
            for (String cross : List.of("false", "true")) {
                // Two entrances over servers 32 to 33 pointing at that activity, one with cross
                // false and one with cross true.
                assertEquals(0, call("/proxy/activity/ui/save", "{\"name\":\"act-ent-" + cross + "\",\"type\":1,\"iconUrl\":\"i.png\",\"cross\":"
                        + cross + ",\"serverFrom\":32,\"serverTo\":33,\"cfg\":{\"activities\":[\"" + activity + "\"]}}").get("code").asInt());
            }
            JsonNode rows = call("/proxy/activity/ui/list", Map.of("name", "act-ent-", "type", 1)).get("rows");
            assertEquals(2, rows.size());
            assertTrue(rows.get(0).get("iconUrl").asText().endsWith("/resource/view/i.png"));
            // The activity cannot be deleted while entrances use it; the refusal names them.
            assertTrue(call("/proxy/activity/delete/" + activity, null).get("msg").asText().contains("act-ent-"));

            for (JsonNode row : rows) {
                ObjectNode entrance = (ObjectNode) row;
                boolean cross = entrance.get("cross").asBoolean();
                String id = entrance.get("_id").asText();
                entrance.put("name", "act-ent-pushed-" + cross);
                assertTrue(call("/proxy/activity/ui/update", entrance).get("data").asBoolean());
                // The failure names server 33, with a cross-server or actual-server label chosen
                // by cross.
                String unreachable = (cross ? "跨服服务器" : "实际服务器") + "33无法连接";
                assertEquals(unreachable, call("/proxy/activity/ui/push", entrance).get("msg").asText());
                // Delete reports the same failure yet still removes the stored entrance, since the
                // next delete finds nothing.
                assertEquals(unreachable, call("/proxy/activity/ui/delete/" + id, null).get("msg").asText());
                assertEquals("入口不存在", call("/proxy/activity/ui/delete/" + id, null).get("msg").asText());
                String uniqueId = "uniqueId: \"" + id + "\"";
                // Server 32 of the matching kind saw exactly one updateEntrance and one
                // deleteEntrance carrying this entrance id; clearing keeps the next round's check
                // exact.
                assertEquals(List.of("updateEntrance " + uniqueId, "deleteEntrance " + uniqueId), (cross ? warzone : center).getReceived());
                (cross ? warzone : center).getReceived().clear();
            }
            assertTrue(call("/proxy/activity/ui/list", Map.of("name", "act-ent-")).get("rows").isEmpty());
            assertEquals("删除成功", call("/proxy/activity/delete/" + activity, null).get("msg").asText());
        } finally {
            // The etcd keys are removed even when an assertion fails, so later tests do not see
            // servers 32 and 33.
            keys.forEach(etcd::delete);
        }
    }
}
