// Stand-in for a MongoDB server: an in-memory mongo-java-server on 127.0.0.1 (port from the first argument, default 27017).
package com.pelrovex.ml.stub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public final class MongoStandIn {

    private MongoStandIn() {
    }

    /** Starts a server on the port (0: any free port); getLocalAddress() tells where. */
    public static MongoServer start(int port) {
        // Unlike a MongoDB server, nothing persists past shutdown.
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        System.out.println("MongoDB stand-in listening on " + server.getLocalAddress());
        Thread.currentThread().join();
    }
}
