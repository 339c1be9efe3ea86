/*
 * Exercises the global routes against the shared server. Reports and feedback are inserted
 * straight into the MUD_206_GLOBAL database through AppMongoMgr and then handled only through the
 * routes. Every debug token, whether from the web route or from TokenController.main, is verified
 * with JwtUtils.ALGORITHM.
 */
package com.pelrovex.ml.tools.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;
import com.pelrovex.ml.core.dao.system.global.Feedback;
import com.pelrovex.ml.core.dao.system.global.FeedbackProcessingStatus;
import com.pelrovex.ml.core.dao.system.global.Report;
import com.pelrovex.ml.tools.TestServer;
import com.pelrovex.ml.tools.controller.JwtUtils;
import com.pelrovex.ml.tools.controller.TokenController;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import reactor.core.publisher.Mono;

/** Reports and feedback, notices, review versions, and debug tokens (web route and main). */
class GlobalJobsTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    static JsonNode call(String path, String body) throws Exception {
        // Parses with UserJobsTest's mapper and ignores the HTTP status.
        return UserJobsTest.JSON.readTree(TestServer.call(path, body).body());
    }

    static String report(long timestamp, FeedbackProcessingStatus status) {
        // Each report gets a fresh ObjectId, whose hex form the routes use as its id.
        Report r = new Report();
        r.set_id(new ObjectId());
        r.setTimestamp(timestamp);
        r.setStatus(status);
        Mono.from(TestServer.get(AppMongoMgr.class).getMongoDatabase("MUD_206_GLOBAL")
                .getCollection("REPORT", Report.class).insertOne(r)).block();
        return r.get_id().toHexString();
    }

    @Test
    void listProcessAndDeleteReportsAndFeedback() throws Exception {
        // The two largest possible timestamps make these the newest reports, so a page of two
        // holds exactly them, done first.
        String pending = report(Long.MAX_VALUE - 1, FeedbackProcessingStatus.PENDING);
        String done = report(Long.MAX_VALUE, FeedbackProcessingStatus.PROCESSED);
        JsonNode all = call("/proxy/report/list", "{\"pageNum\":1,\"pageSize\":2}").get("rows");
        assertEquals(2, all.size());
        assertEquals(done, all.get(0).get("_id").asText());
        call("/proxy/report/list", "{\"status\":\"PROCESSED\"}").get("rows")
                .forEach(r -> assertEquals("PROCESSED", r.get("status").asText()));

        String process = "{\"principal\":\"gm\",\"content\":\"warned\",\"objectId\":\"";
        // The first processing of the pending report succeeds; processing it again, or processing
        // the one already done, is refused with its current status in the message.
        assertEquals(0, call("/proxy/report/processing", process + pending + "\"}").get("code").asInt());
        assertEquals("状态错误: PROCESSED", call("/proxy/report/processing", process + pending + "\"}").get("msg").asText());
        assertEquals("状态错误: PROCESSED", call("/proxy/report/processing", process + done + "\"}").get("msg").asText());
        // The processed report is the second row, after done, and carries the submitted content as
        // processingBody.
        JsonNode processed = call("/proxy/report/list", "{\"pageNum\":1,\"pageSize\":2}").get("rows").get(1);
        assertEquals("warned", processed.get("processingBody").asText());

        assertEquals(0, call("/proxy/report/delete/" + done, "").get("code").asInt());
        // Once deleted, the report can no longer be found for processing.
        assertTrue(call("/proxy/report/processing", process + done + "\"}").get("msg").asText().startsWith("找不到指定的内容"));

        Feedback f = new Feedback();
        f.set_id(new ObjectId());
        f.setStatus(FeedbackProcessingStatus.PENDING);
        Mono.from(TestServer.get(AppMongoMgr.class).getMongoDatabase("MUD_206_GLOBAL")
                .getCollection("FEEDBACK", Feedback.class).insertOne(f)).block();
        assertEquals(0, call("/proxy/feedback/processing", process + f.get_id().toHexString() + "\"}").get("code").asInt());
        // After processing, the feedback no longer appears under the PENDING filter.
        call("/proxy/feedback/list", "{\"status\":\"PENDING\"}").get("rows")
                .forEach(r -> assertTrue(!f.get_id().toHexString().equals(r.get("_id").asText())));
    }

    @Test
    void searchGivesTheNewestNotice() throws Exception {
        assertEquals(0, call("/proxy/notice/add", "{\"content\":\"gm older\"}").get("code").asInt());
        // Sleeps so the two additions are apart in time and the newest is unambiguous.
        Thread.sleep(5);
        call("/proxy/notice/add", "{\"content\":\"gm newest\"}");
        assertEquals("gm newest", call("/proxy/notice/search", "").get("data").get("content").asText());
    }

    @Test
    void addModifyListAndDeleteReviewVersions() throws Exception {
        assertEquals(0, call("/proxy/version/add", "{\"platform\":\"gm-os\",\"version\":\"1.0\"}").get("code").asInt());
        // A second add for the same platform is refused with code 2; modify is what changes its
        // version.
        assertEquals(2, call("/proxy/version/add", "{\"platform\":\"gm-os\",\"version\":\"1.1\"}").get("code").asInt());
        assertEquals(0, call("/proxy/version/modify", "{\"platform\":\"gm-os\",\"version\":\"1.2\"}").get("code").asInt());
        assertTrue(call("/proxy/version/list", "").get("data").toString().contains("{\"platform\":\"gm-os\",\"version\":\"1.2\"}"));
        // Delete is addressed by 206 and the platform in the path.
        assertEquals(0, call("/proxy/version/delete/206/gm-os", "").get("code").asInt());
        assertTrue(!call("/proxy/version/list", "").get("data").toString().contains("gm-os"));
    }

    @Test
    void debugTokensVerifyWithTheAlgorithm() throws Exception {
        // 31 minutes is over the limit, so the route refuses.
        assertEquals("token有效期不能超过30分钟", call("/proxy/token/generate", "{\"periodOfValidity\":31}").get("msg").asText());
        DecodedJWT web = JWT.require(JwtUtils.ALGORITHM).build()
                .verify(call("/proxy/token/generate", "{\"periodOfValidity\":10}").get("data").asText());
        assertEquals(206, web.getClaim("app").asInt());
        // 10 minutes of validity is 600 s between issue and expiry, allowed to differ by one
        // second.
        assertEquals(600, (web.getExpiresAt().getTime() - web.getIssuedAt().getTime()) / 1000, 1);

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured because main prints the token, and it is restored in finally
        // even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            TokenController.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        DecodedJWT main = JWT.require(JwtUtils.ALGORITHM).build().verify(printed.toString().trim());
        // main issues tokens valid for 30 minutes, 1800 s.
        assertEquals(1800, (main.getExpiresAt().getTime() - main.getIssuedAt().getTime()) / 1000, 1);
    }
}
