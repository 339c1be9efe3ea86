/*
 * Checks the signature gate in front of the proxy routes, using the server shared through
 * TestServer. A correctly signed call reaches the activity-types route. A bad sign gets 401 and is
 * logged without the expected sign value. An upload with no sign is refused as well, and a path
 * with two query parameters still verifies.
 */
package com.pelrovex.ml.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
        // A non-null empty body makes this a POST signed over the path alone; the reply must list
        // an entry with id 7.
        HttpResponse<String> rsp = TestServer.call("/proxy/activity/types", "");
        assertEquals(200, rsp.statusCode());
        assertTrue(rsp.body().contains("\"id\":7"), rsp.body());
    }

    @Test
    void wrongOrMissingSignIsRefused() throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/activity/types"))
                .POST(HttpRequest.BodyPublishers.noBody());
        // Standard error is swapped for a buffer so the refusal's log line can be read, and it is
        // restored in finally even when the assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(401, TestServer.send(request.header("sign", "bad").build()).statusCode());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("sign check fail"), log.toString());
        // The buffer must not hold the HMAC of this path with an empty body, which is what a valid
        // sign would be.
        assertFalse(log.toString().contains(TestServer.sign("/proxy/activity/types", "")), "the right sign is not logged");
        assertEquals(401, TestServer.send(request.build()).statusCode());
        // A multipart upload to the resources route with no sign header at all also gets 401; its
        // body is only a closing boundary.
        assertEquals(401, TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/resources/upload"))
                .header("Content-Type", "multipart/form-data; boundary=B")
                .POST(HttpRequest.BodyPublishers.ofString("--B--\r\n")).build()).statusCode());
    }

    @Test
    void twoQueryParametersAreSignedWithOneSeparator() throws Exception {
        // sign() drops only the '?', so the signed text is the path directly followed by
        // from=gm&to=ops, '&' kept, then the JSON body; the 200 shows the server builds the same
        // string.
        HttpResponse<String> rsp = TestServer.call("/proxy/activity/list?from=gm&to=ops", "{\"pageNum\":1,\"pageSize\":10}");
        assertEquals(200, rsp.statusCode(), rsp.body());
    }
}
