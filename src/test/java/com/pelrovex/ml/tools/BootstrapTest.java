package com.pelrovex.ml.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BootstrapTest {
    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void signedRequestGetsTheActivityTypes() throws Exception {
        HttpResponse<String> rsp = TestServer.call("/proxy/activity/types", "");
        assertEquals(200, rsp.statusCode());
        assertTrue(rsp.body().contains("\"id\":7"), rsp.body());
    }

    @Test
    void wrongOrMissingSignIsRefused() throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/activity/types"))
                .POST(HttpRequest.BodyPublishers.noBody());
        assertEquals(401, TestServer.send(request.header("sign", "bad").build()).statusCode());
        assertEquals(401, TestServer.send(request.build()).statusCode());
    }

    @Test
    void twoQueryParametersAreSignedWithOneSeparator() throws Exception {
        HttpResponse<String> rsp = TestServer.call("/proxy/activity/list?from=gm&to=ops", "{\"pageNum\":1,\"pageSize\":10}");
        assertEquals(200, rsp.statusCode(), rsp.body());
    }
}
