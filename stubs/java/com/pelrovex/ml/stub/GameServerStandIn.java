// Stand-in for the game's centre and warzone servers (not rebuilt): one gRPC server with the services the
// GM tools call (StandInServices), registered in etcd under Keys.Online (address, port, pid, working folder)
// with a lease, so CenterServerManager / WarzoneServerManager find it. Options: key=value args.
package com.pelrovex.ml.stub;

import com.mongodb.reactivestreams.client.MongoClient;
import com.mongodb.reactivestreams.client.MongoClients;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.online.SceneWorldValue;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.etcd.online.SingleSceneWorldKey;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.operate.json.Json;
import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.options.PutOption;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@Slf4j
public final class GameServerStandIn implements AutoCloseable {
    private final String etcdKey;
    /** Users this server holds online; kicking removes them. */
    @Getter
    private final Set<Long> online = ConcurrentHashMap.newKeySet();
    /** One line per rpc received: "<rpc> <request>". */
    @Getter
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<String> sceneKeys = new CopyOnWriteArrayList<>();
    private final Server server;
    private final Client etcd;
    private final MongoClient mongo;

    /**
     * Options: etcd (http://127.0.0.1:2379), id (actual server or warzone id, 1),
     * version (FORMAL), kind (center|warzone), port (0 = any free), mongo (mongodb://127.0.0.1:27017),
     * online (user ids, comma-separated), worlds (world ids, comma-separated).
     */
    public static GameServerStandIn start(Map<String, String> options) throws Exception {
        return new GameServerStandIn(options);
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            int i = arg.indexOf('=');
            options.put(arg.substring(0, i), arg.substring(i + 1));
        }
        GameServerStandIn standIn = start(options);
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::close));
        standIn.server.awaitTermination();
    }

    private GameServerStandIn(Map<String, String> o) throws Exception {
        if (App.current() == null) {
            var field = App.class.getDeclaredField("_current");
            field.setAccessible(true);
            field.set(null, App.values()[0]);
        }
        int id = Integer.parseInt(o.getOrDefault("id", "1"));
        ServerVersion version = ServerVersion.valueOf(o.getOrDefault("version", "FORMAL"));
        boolean warzone = "warzone".equals(o.getOrDefault("kind", "center"));
        online.addAll(ids(o.get("online")));

        mongo = MongoClients.create(o.getOrDefault("mongo", "mongodb://127.0.0.1:27017"));
        StandInServices services = new StandInServices(online, ids(o.get("worlds")),
                mongo.getDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(), id)), received);
        server = NettyServerBuilder.forAddress(new InetSocketAddress("127.0.0.1", Integer.parseInt(o.getOrDefault("port", "0"))))
                .addService(services.activity()).addService(services.gmt())
                .addService(services.pay()).addService(services.system())
                .build().start();
        int port = server.getPort();

        SceneWorldValue value = new SceneWorldValue();
        value.setInnerIp("127.0.0.1");
        value.setPort(port);
        value.setPID(ProcessHandle.current().pid());
        value.setPWD(System.getProperty("user.dir"));
        etcdKey = warzone ? Keys.Online.getOnlineWarzoneServerKey(version, id) : Keys.Online.getOnlineCenterServerKey(version, id);
        // grpc's dns resolver, as EtcdMgr: jetcd 0.7.7's own resolvers break on grpc 1.68
        etcd = Client.builder().target("dns:///" + o.getOrDefault("etcd", "http://127.0.0.1:2379").replaceFirst("^\\w+://", "")).build();
        long lease = etcd.getLeaseClient().grant(10).get(10, TimeUnit.SECONDS).getID();
        etcd.getLeaseClient().keepAlive(lease, new StreamObserver<>() {
            public void onNext(io.etcd.jetcd.lease.LeaseKeepAliveResponse r) {
            }

            public void onError(Throwable t) {
                log.warn("stand-in etcd keep-alive: {}", t.getMessage());
            }

            public void onCompleted() {
            }
        });
        etcd.getKVClient().put(bs(etcdKey), ByteSequence.from(Json.toBytes(value)),
                PutOption.newBuilder().withLeaseId(lease).build()).get(10, TimeUnit.SECONDS);
        for (long world : warzone ? List.<Long>of() : ids(o.get("worlds"))) { // its scene worlds, where MergeTools reads them
            SingleSceneWorldKey key = new SingleSceneWorldKey();
            key.setVersion(version);
            key.setActualServerId(id);
            key.setWorldId(world);
            sceneKeys.add(Keys.Online.getOnlineSingleSceneServerKey(key));
            etcd.getKVClient().put(bs(Keys.Online.getOnlineSingleSceneServerKey(key)), ByteSequence.from(Json.toBytes(value)),
                    PutOption.newBuilder().withLeaseId(lease).build()).get(10, TimeUnit.SECONDS);
        }
        log.info("game server stand-in ({}) on 127.0.0.1:{}, registered at {}", warzone ? "warzone" : "center", port, etcdKey);
    }

    private static List<Long> ids(String csv) {
        return csv == null || csv.isBlank() ? Collections.emptyList()
                : Arrays.stream(csv.split(",")).map(String::trim).map(Long::valueOf).collect(Collectors.toList());
    }

    private static ByteSequence bs(String s) {
        return ByteSequence.from(s, StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        try {
            etcd.getKVClient().delete(bs(etcdKey)).get(5, TimeUnit.SECONDS);
            for (String key : sceneKeys) {
                etcd.getKVClient().delete(bs(key)).get(5, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            log.warn("stand-in etcd unregister: {}", e.getMessage());
        }
        etcd.close();
        server.shutdownNow();
        mongo.close();
    }
}
