// Stand-in for MongoDB's mongodump (not served here), run by stubs/bin/mongodump: writes each collection of the
// database -d to <-o>/<db>/<collection>.json.gz (gzipped, one extended-JSON document a line).
// Connects to $MONGODUMP_URI when set, else to -h and --port; --gzip, -u/-p/--authenticationDatabase are ignored.
package com.pelrovex.ml.stub;

import com.mongodb.reactivestreams.client.MongoClient;
import com.mongodb.reactivestreams.client.MongoClients;
import com.mongodb.reactivestreams.client.MongoDatabase;

import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.bson.Document;

import reactor.core.publisher.Flux;

public final class MongoDump {

    private MongoDump() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (!"--gzip".equals(args[i]) && i + 1 < args.length) {
                o.put(args[i].replaceFirst("^--?", ""), args[++i]);
            }
        }
        String uri = System.getenv("MONGODUMP_URI");
        if (uri == null || uri.isEmpty()) {
            uri = "mongodb://" + o.getOrDefault("h", "127.0.0.1") + ":" + o.getOrDefault("port", "27017");
        }
        String db = o.get("d");
        // Without -d, real mongodump dumps every database; here db is null and Path.of throws
        // NullPointerException.
        Path dir = Path.of(o.getOrDefault("o", "dump"), db);
        Files.createDirectories(dir);
        try (MongoClient client = MongoClients.create(uri)) {
            MongoDatabase database = client.getDatabase(db);
            for (String name : Flux.from(database.listCollectionNames()).toIterable()) {
                // Real mongodump also writes a metadata file for each collection; this writes
                // none.
                Path file = dir.resolve(name + ".json.gz");
                int n = 0;
                try (PrintWriter w = new PrintWriter(new GZIPOutputStream(Files.newOutputStream(file)), false, StandardCharsets.UTF_8)) {
                    for (Document d : Flux.from(database.getCollection(name).find()).toIterable()) {
                        w.println(d.toJson());
                        n++;
                    }
                }
                System.out.println("done dumping " + db + "." + name + " (" + n + " documents) to " + file);
            }
        }
    }
}
