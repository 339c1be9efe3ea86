/*
 * Tests hot update packages and welfare buffers through the in-process service. zip builds
 * archives from the shipped tables in config/tables, and upload posts one with appId 206 and a
 * signature. post swaps single quotes for double quotes so JSON bodies can be written inline. The
 * hot test uploads a good and a bad package, finds the kept name in the package list, and signals
 * it through etcd. The welfare test runs the add route through each refusal, then adds, lists and
 * deletes buffer 2 of server 46.
 */
package com.pelrovex.ml.tools.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.tools.TestServer;
import com.pelrovex.operate.json.Json;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Hot update packages and welfare buffers (server 46). */
class HotAndWelfareTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    static JsonNode post(String path, String body) throws Exception {
        // Every apostrophe becomes a double quote, so values written here cannot contain one.
        return Json.mapper().readTree(TestServer.call(path, body.replace('\'', '"')).body());
    }

    /** A zip of the shipped tables (so a reload changes nothing), or of only some of them. */
    static byte[] zip(List<String> tables) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before toByteArray so the zip's central directory is written;
        // without that the archive would be incomplete.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String t : tables) {
                zip.putNextEntry(new ZipEntry(t + ".json"));
                // Each entry is named table + ".json" and holds the file's bytes unchanged.
                zip.write(Files.readAllBytes(Path.of("config/tables", t + ".json")));
            }
        }
        return out.toByteArray();
    }

    static JsonNode upload(String name, byte[] zip) throws Exception {
        byte[] head = ("--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                + "\"\r\nContent-Type: application/zip\r\n\r\n").getBytes(UTF_8);
        // ofByteArrays sends the zip bytes as they are between the text head and the closing
        // boundary, never through a String.
        return Json.mapper().readTree(TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/hot/upload"))
                .header("Content-Type", "multipart/form-data; boundary=B").header("appId", "206").header("sign", TestServer.sign("/proxy/hot/upload", ""))
                .POST(HttpRequest.BodyPublishers.ofByteArrays(List.of(head, zip, "\r\n--B--\r\n".getBytes(UTF_8)))).build()).body());
    }

    @Test
    void hotUpdateUploadListAndSignal() throws Exception {
        List<String> all = List.of("Props", "Language", "Recharge", "BufferOfWelfare", "GameGlobalConst", "GlobalTransmigrationDonateConst");
        assertEquals(0, upload("srv-tables.zip", zip(all)).path("code").asInt());
        // An archive with only the first two of the six tables is refused with the parse-failure
        // message.
        assertEquals("配置文件解析失败,请检查版本是否正确", upload("srv-bad.zip", zip(all.subList(0, 2))).path("msg").asText());
        String name = null;
        // Kept names gain a suffix after "srv-tables-", so the list is searched by prefix; the
        // last match wins. No name may start with "srv-bad".
        for (JsonNode n : post("/proxy/hot/packages", "").path("data")) {
            assertTrue(!n.asText().startsWith("srv-bad"), "a bad package is not kept");
            name = n.asText().startsWith("srv-tables-") ? n.asText() : name;
        }
        assertTrue(name != null && name.endsWith(".zip"), "listed");
        assertEquals(0, post("/proxy/hot/signal", "{'name':'" + name + "'}").path("code").asInt());
        // Signalling writes "206/hot/" plus the name under /206/excel/hotUpdate. A name with a
        // "../" prefix and an unknown name both get the not-found message.
        assertEquals("206/hot/" + name, new String(TestServer.get(EtcdMgr.class).getBytes("/206/excel/hotUpdate"), UTF_8));
        assertEquals("未找到要发布的热更新包", post("/proxy/hot/signal", "{'name':'../206/hot/" + name + "'}").path("msg").asText());
        assertEquals("未找到要发布的热更新包", post("/proxy/hot/signal", "{'name':'srv-none.zip'}").path("msg").asText());
    }

    @Test
    void welfareBufferAddChecksListAndDelete() throws Exception {
        // Removes buffer 2 left by an earlier run so the first valid add is not refused as a
        // duplicate.
        TestServer.get(EtcdMgr.class).delete("/206/welfare/buffer/46/2");
        // Each row is the body fields and the expected message. In order: no startTime, no
        // endTime, unknown buffer 99, no params, blank viewParams, and one param where buffer 2
        // expects two as in "10,20".
        String[][] refused = {
                {"'bufferId':2,'endTime':2,'params':'1,2','viewParams':'v'", "未配置开始时间"},
                {"'bufferId':2,'startTime':1,'params':'1,2','viewParams':'v'", "结束时间未配置"},
                {"'bufferId':99,'startTime':1,'endTime':2,'params':'1,2','viewParams':'v'", "尝试配置的BUFFER不存在"},
                {"'bufferId':2,'startTime':1,'endTime':2,'viewParams':'v'", "未配置参数"},
                {"'bufferId':2,'startTime':1,'endTime':2,'params':'1,2','viewParams':' '", "未配置展示参数"},
                {"'bufferId':2,'startTime':1,'endTime':2,'params':'1','viewParams':'v'", "配置的参数与预期配置项不匹配"}};
        for (String[] r : refused) {
            assertEquals(r[1], post("/proxy/welfare/buffer/add", "{'serverId':46," + r[0] + "}").path("msg").asText());
        }
        String ok = "{'serverId':46,'bufferId':2,'startTime':1700000000000,'endTime':1800000000000,'params':'10,20','viewParams':'+10%'}";
        // A valid add answers with the stored buffers. The same add again is refused as a
        // duplicate.
        assertEquals("10,20", post("/proxy/welfare/buffer/add", ok).path("data").get(0).path("params").asText());
        assertEquals("已经存在相同BUFF,请先将已有BUFF删除", post("/proxy/welfare/buffer/add", ok).path("msg").asText());
        JsonNode list = Json.mapper().readTree(TestServer.call("/proxy/welfare/buffer/list/46", null).body()).path("data");
        assertEquals(2, list.get(0).path("bufferId").asInt());
        assertEquals("+10%", list.get(0).path("viewParams").asText());
        // Deleting the only buffer of server 46 returns empty data.
        assertEquals(0, post("/proxy/welfare/buffer/delete/46/2", "").path("data").size());
    }
}
