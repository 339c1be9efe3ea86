/*
 * Tests the image resource routes of the in-process service against the folder
 * target/test-data/image. The routes cover signed multipart upload, list and search by name,
 * loading through the signed image route and the unsigned view route, deletion, and refusal of
 * names that leave the folder. Each run prefixes its file names with ID, so filters and counts
 * match only files this run created. Some tests write files straight into the folder with image,
 * and others compare this process's open descriptors before and after the calls.
 */
package com.pelrovex.ml.tools.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelrovex.ml.tools.TestServer;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResourceTest {
    private static final Path DIR = Path.of("target/test-data/image");
    /**
     * The nanoTime suffix keeps names unique across runs that share the folder.
     */
    private static final String ID = "res" + System.nanoTime();

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    /**
     * Writes "content of " plus the name. The folder must already exist, since Files.writeString
     * does not create it.
     */
    private static String image(String name) throws Exception {
        Files.writeString(DIR.resolve(name), "content of " + name);
        return name;
    }

    /**
     * Sends no sign header, for the public /resource/view route.
     */
    private static HttpResponse<String> unsigned(String path) throws Exception {
        return TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.URL + path)).build());
    }

    @Test
    void signedMultipartUploadStoresEachImage() throws Exception {
        // Builds two parts with boundary B. Each part's file name is its name plus ".png", and its
        // content is the bare name.
        String body = "";
        for (String name : new String[] {ID + "up1", ID + "up2"}) {
            body += "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + ".png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n" + name + "\r\n";
        }
        HttpResponse<String> rsp = TestServer.send(HttpRequest.newBuilder(URI.create(TestServer.URL + "/proxy/resources/upload"))
                .header("Content-Type", "multipart/form-data; boundary=B").header("sign", TestServer.sign("/proxy/resources/upload", ""))
                .POST(HttpRequest.BodyPublishers.ofString(body + "--B--\r\n")).build());
        assertEquals(200, rsp.statusCode(), rsp.body());
        try (var files = Files.list(DIR)) {
            List<String> stored = files.map(p -> p.getFileName().toString()).filter(n -> n.startsWith(ID + "up")).sorted().toList();
            assertEquals(2, stored.size());
            // The data paths must match the stored names in sorted order.
            assertEquals("{\"code\":0,\"msg\":\"成功\",\"data\":[\"/resource/image/" + stored.get(0)
                    + "\",\"/resource/image/" + stored.get(1) + "\"]}", rsp.body());
            for (String name : stored) {
                assertEquals(name.substring(0, name.indexOf('-')), TestServer.call("/proxy/resources/image/" + name, null).body());
            }
        }
    }

    /** Descriptors of this process (the service runs in it) open on the upload folder. */
    private static long openOnFolder() throws Exception {
        // The real path is needed because /proc/self/fd links point at resolved absolute paths.
        // This only works where /proc exists.
        Path dir = DIR.toRealPath();
        try (var fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(dir);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    void listAndSearchFilterByName() throws Exception {
        long open = openOnFolder();
        String a = image(ID + "list-a.png");
        String b = image(ID + "list-b.png");
        // The name filter ID+"list-a" returns a but not b, an empty filter returns both, and
        // search returns exactly b.
        HttpResponse<String> rsp = TestServer.call("/proxy/resources/list", "{\"name\":\"" + ID + "list-a\"}");
        assertTrue(rsp.body().contains(a) && !rsp.body().contains(b), rsp.body());
        rsp = TestServer.call("/proxy/resources/list", "{}");
        assertTrue(rsp.body().contains(a) && rsp.body().contains(b), rsp.body());
        rsp = TestServer.call("/proxy/resources/search/" + ID + "list-b", null);
        assertEquals("{\"code\":0,\"msg\":\"成功\",\"data\":[\"" + b + "\"]}", rsp.body());
        assertEquals(open, openOnFolder(), "list and search close the folder");
    }

    @Test
    void loadAndViewServeTheFile() throws Exception {
        String name = image(ID + "load.png");
        HttpResponse<String> rsp = TestServer.call("/proxy/resources/image/" + name, null);
        assertEquals(200, rsp.statusCode());
        assertEquals("content of " + name, rsp.body());
        rsp = unsigned("/resource/view/" + name);
        assertEquals(200, rsp.statusCode());
        assertEquals("content of " + name, rsp.body());
        // A name with no file answers 404.
        assertEquals(404, unsigned("/resource/view/" + ID + "none.png").statusCode());
    }

    @Test
    void deleteRemovesTheFileOnce() throws Exception {
        String name = image(ID + "del.png");
        // The first delete gives code 0 and removes the file. The second finds nothing and gives
        // code 2.
        assertTrue(TestServer.call("/proxy/resources/delete/" + name, null).body().startsWith("{\"code\":0"));
        assertFalse(Files.exists(DIR.resolve(name)));
        assertTrue(TestServer.call("/proxy/resources/delete/" + name, null).body().startsWith("{\"code\":2"));
    }

    @Test
    void namesLeavingTheUploadFolderAreRefused() throws Exception {
        Path outside = Files.writeString(DIR.resolveSibling(ID + "secret.txt"), "secret");
        // The encoded slash keeps the name one path segment, but it decodes to "../" plus a file
        // beside the upload folder. All three routes must refuse it and leave that file in place.
        String name = "..%2F" + outside.getFileName();
        assertEquals(404, TestServer.call("/proxy/resources/image/" + name, null).statusCode());
        assertEquals(404, unsigned("/resource/view/" + name).statusCode());
        assertTrue(TestServer.call("/proxy/resources/delete/" + name, null).body().startsWith("{\"code\":2"));
        assertTrue(Files.exists(outside));
    }
}
