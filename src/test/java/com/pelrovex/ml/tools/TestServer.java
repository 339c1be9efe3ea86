/*
 * Shared fixture that boots the tool server in a daemon thread of the test JVM and gives tests
 * helpers to reach it. start() is guarded by the static center field, so only the first call
 * across all test classes boots anything and later calls return at once. call() signs each request
 * with sign(), send() passes a request through unchanged, and get() reaches beans of the running
 * injector, which only works after start().
 */
package com.pelrovex.ml.tools;

import com.google.common.hash.Hashing;
import com.pelrovex.ml.stub.GameServerStandIn;
import com.pelrovex.ml.stub.MongoStandIn;

import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Starts GMTBootstrap once for all tests, as the README runs it (profile "test" of config/app.conf),
 * with the MongoDB stand-in and a centre game-server stand-in (actual server 1, FORMAL); needs etcd on 127.0.0.1:2379.
 */
public final class TestServer {
    public static final String URL = "http://127.0.0.1:18080";
    /**
     * HMAC key used by sign(); signed calls in the tests expect 200, so it has to equal the key
     * the server verifies with.
     */
    public static final String SECRET = "dev-secret";
    /**
     * Uses the port MongoStandIn is started on in start(), so the two must change together.
     */
    public static final String MONGO = "mongodb://127.0.0.1:27018";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Non-null only once start() has finished, so it doubles as the started flag.
     */
    public static GameServerStandIn center;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (center != null) {
            return;
        }
        MongoStandIn.start(27018);
        // Set before the boot thread runs so every reader of the env property selects the test
        // profile.
        System.setProperty("env", "test");
        Thread main = new Thread(() -> {
            try {
                GMTBootstrap.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "gmt");
        main.setDaemon(true);
        main.start();
        // Polls every 100 ms until the injector is set and the port accepts a connection; after
        // 301 waits, about 30 s, it gives up.
        for (int i = 0; GMTBootstrap.injector == null || !listening(); i++) {
            if (i > 300) {
                throw new IllegalStateException("GMTBootstrap did not start");
            }
            Thread.sleep(100);
        }
        center = GameServerStandIn.start(Map.of("mongo", MONGO, "id", "1", "online", "1001"));
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("127.0.0.1", 18080)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hex HMAC-MD5 of pathAndQuery with every '?' removed, then body; e.g. ("/a?x=1", "{}") signs
     * "/ax=1{}".
     */
    public static String sign(String pathAndQuery, String body) {
        return Hashing.hmacMd5(SECRET.getBytes(StandardCharsets.UTF_8))
                .hashString(pathAndQuery.replace("?", "") + body, StandardCharsets.UTF_8).toString();
    }

    /** A signed request; method POST when body is not null, else GET. */
    public static HttpResponse<String> call(String pathAndQuery, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(URL + pathAndQuery))
                .header("sign", sign(pathAndQuery, body == null ? "" : body))
                .header("Content-Type", "application/json");
        // A null body gives a GET signed over the path with an empty body; an empty string still
        // gives a POST.
        request = body == null ? request.GET() : request.POST(HttpRequest.BodyPublishers.ofString(body));
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> send(HttpRequest request) throws Exception {
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
    }

    public static <T> T get(Class<T> type) {
        return GMTBootstrap.injector.getInstance(type);
    }
}
