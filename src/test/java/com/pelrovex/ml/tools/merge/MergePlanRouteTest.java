/*
 * Drives the merge-plan routes through the shared server: adding, listing with name and date
 * filters, deleting, and executing a plan whose run then fails. Every plan name starts with NAME,
 * which is unique per run, so list() with a suffix sees only this run's plans. The plan state
 * changes in the background, so list() polls until a condition holds.
 */
package com.pelrovex.ml.tools.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelrovex.ml.tools.TestServer;

import java.util.function.Predicate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Plan routes of /proxy/merge, and the tick running a due plan: no centre server runs for actual server 78. */
class MergePlanRouteTest {
    static final ObjectMapper JSON = new ObjectMapper();
    static final String NAME = "h7-plan-" + System.nanoTime();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void plansAreAddedListedDeletedAndExecuted() throws Exception {
        add("a", "2031-05-05 10:00:00");
        add("c", "2032-05-05 10:00:00");
        // Both plans must appear under the shared prefix before their fields are checked.
        JsonNode rows = list("", r -> r.size() == 2);
        assertEquals("", rows.get(0).get("log").asText());
        assertEquals(1, rows.get(0).get("state").asInt());
        assertTrue(call("/proxy/merge/list", "{\"pageNum\":1,\"pageSize\":1000}").get("total").asInt() >= 2);
        // The date window covers only plan a's execution day, so c, a year later, must be absent.
        JsonNode dated = call("/proxy/merge/list", "{\"pageNum\":1,\"pageSize\":100,\"beginTime\":\"2031-05-04\",\"endTime\":\"2031-05-06\"}");
        assertTrue(dated.toString().contains(NAME + "a") && !dated.toString().contains(NAME + "c"), dated.toString());

        int a = id(rows, "a");
        call("/proxy/merge/delete", "{\"id\":" + id(rows, "c") + "}");
        list("", r -> r.size() == 1);

        // An id no plan has gives a non-zero code.
        assertNotEquals(0, get("/proxy/merge/exec/987654").get("code").asInt());
        assertEquals(0, get("/proxy/merge/exec/" + a).get("code").asInt());
        // due now: the tick runs it, and the first step fails as no centre server of 78 is online
        JsonNode failed = list("a", r -> r.size() == 1 && r.get(0).get("state").asInt() == 4).get(0);
        assertTrue(failed.get("log").asText().contains("获取目标服务器信息失败"), failed.toString());
        // Once in state 4 the plan is refused for another execution.
        assertEquals("此状态无法执行", get("/proxy/merge/exec/" + a).get("msg").asText());
    }

    static void add(String suffix, String time) throws Exception {
        call("/proxy/merge/add", "{\"planName\":\"" + NAME + suffix + "\",\"targetActualServerId\":78,\"mergeActualServerIds\":[79],\"execTime\":\"" + time + "\"}");
        list(suffix, r -> r.size() == 1); // ids come from the highest stored one
    }

    static JsonNode list(String suffix, Predicate<JsonNode> until) throws Exception {
        // Polls every 100 ms; after 251 tries, about 25 s, it returns the last rows even if until
        // never held, leaving the caller's assertions to fail.
        for (int i = 0; ; i++) {
            JsonNode rows = call("/proxy/merge/list", "{\"pageNum\":1,\"pageSize\":10,\"planName\":\"" + NAME + suffix + "\"}").get("rows");
            if (until.test(rows) || i > 250) {
                return rows;
            }
            Thread.sleep(100);
        }
    }

    /**
     * Matches the full plan name; an AssertionError carrying the rows means the plan was not
     * listed.
     */
    static int id(JsonNode rows, String suffix) {
        for (JsonNode row : rows) {
            if (row.get("planName").asText().equals(NAME + suffix)) {
                return row.get("id").asInt();
            }
        }
        throw new AssertionError(rows.toString());
    }

    /**
     * Neither helper checks the HTTP status; results are judged from the code, msg and rows
     * fields.
     */
    static JsonNode call(String path, String body) throws Exception {
        return JSON.readTree(TestServer.call(path, body).body());
    }

    static JsonNode get(String path) throws Exception {
        return JSON.readTree(TestServer.call(path, null).body());
    }
}
