// Stand-in for the game's centre/warzone servers (not rebuilt): the gRPC services the GM tools call,
// answered from the stand-in's own state (online users, world ids) and its centre MongoDB players.
package com.pelrovex.ml.stub;

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.mongodb.client.model.Sorts;
import com.mongodb.reactivestreams.client.MongoDatabase;
import com.pelrovex.ml.common.lc.grpc.*;
import com.pelrovex.ml.common.proto.p_rank_object_combatPower;
import com.pelrovex.ml.common.proto.p_rank_object_level;
import com.pelrovex.ml.common.proto.p_rank_object_netherTower;
import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.protobuf.Any;
import io.grpc.stub.StreamObserver;
import lombok.extern.slf4j.Slf4j;
import org.bson.Document;
import reactor.core.publisher.Flux;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

@Slf4j
class StandInServices {
    static final int RANK_LEVEL = 1;
    static final int RANK_COMBAT_POWER = 2;
    static final int RANK_NETHER_TOWER = 3;
    /** directRecharge to a user that is not a player of this centre database */
    static final int NO_SUCH_PLAYER = 3;

    private final Set<Long> online;
    private final List<Long> worlds;
    private final MongoDatabase centre;
    private final List<String> received;

    StandInServices(Set<Long> online, List<Long> worlds, MongoDatabase centre, List<String> received) {
        this.online = online;
        this.worlds = worlds;
        this.centre = centre;
        this.received = received;
    }

    private <T> void answer(String rpc, Message request, T response, StreamObserver<T> observer) {
        String line = rpc + " " + TextFormat.shortDebugString(request);
        received.add(line);
        log.info("stand-in got {}", line);
        observer.onNext(response);
        observer.onCompleted();
    }

    ActivityGrpc.ActivityImplBase activity() {
        return new ActivityGrpc.ActivityImplBase() {
            @Override
            public void updateEntrance(ActivityHandleRequest req, StreamObserver<ActivityHandleResponse> o) {
                answer("updateEntrance", req, ActivityHandleResponse.newBuilder().setResult(true).build(), o);
            }

            @Override
            public void deleteEntrance(ActivityHandleRequest req, StreamObserver<ActivityHandleResponse> o) {
                answer("deleteEntrance", req, ActivityHandleResponse.newBuilder().setResult(true).build(), o);
            }
        };
    }

    GMTGrpc.GMTImplBase gmt() {
        return new GMTGrpc.GMTImplBase() {
            @Override
            public void kick(KickUserRequest req, StreamObserver<KickUserResponse> o) {
                log.info("stand-in kicks {} online users", online.size());
                online.clear();
                answer("kick", req, KickUserResponse.newBuilder().build(), o);
            }

            @Override
            public void resetFirstRecharge(ResetFirstRechargeRequest req, StreamObserver<ResetFirstRechargeResponse> o) {
                answer("resetFirstRecharge", req, ResetFirstRechargeResponse.newBuilder().build(), o);
            }

            @Override
            public void broadcast(BroadcastRequest req, StreamObserver<BroadcastResponse> o) {
                answer("broadcast", req, BroadcastResponse.newBuilder().setResult(true).build(), o);
            }

            @Override
            public void queryRanks(QueryRankRequest req, StreamObserver<QueryRankResponse> o) {
                answer("queryRanks", req, QueryRankResponse.newBuilder().addAllRanks(ranks(req.getType())).build(), o);
            }

            @Override
            public void disableUser(DisableUserRequest req, StreamObserver<DisableUserResponse> o) {
                if (req.getDisableAccount()) {
                    online.remove(req.getUser());
                }
                answer("disableUser", req, DisableUserResponse.newBuilder().setResult(true).build(), o);
            }

            @Override
            public void queryOnlineUser(QueryOnlineStatusRequest req, StreamObserver<QueryOnlineStatusResponse> o) {
                List<Long> ids = req.getUserIdList().stream().filter(online::contains).collect(Collectors.toList());
                answer("queryOnlineUser", req, QueryOnlineStatusResponse.newBuilder().addAllUerId(ids).build(), o);
            }

            @Override
            public void deleteUserProps(DeleteUserPropsRequest req, StreamObserver<DeleteUserPropsResponse> o) {
                answer("deleteUserProps", req, DeleteUserPropsResponse.newBuilder().build(), o);
            }
        };
    }

    PayGrpc.PayImplBase pay() {
        return new PayGrpc.PayImplBase() {
            @Override
            public void directRecharge(DirectRechargeRequest req, StreamObserver<DirectRechargeResponse> o) {
                boolean known = centre != null && Flux.from(centre.getCollection(GameMongoCollection.PLAYER.collection())
                        .countDocuments(new Document("guid", req.getUser()))).blockFirst() > 0;
                answer("directRecharge", req, DirectRechargeResponse.newBuilder().setErrorNo(known ? 0 : NO_SUCH_PLAYER).build(), o);
            }
        };
    }

    SystemGrpc.SystemImplBase system() {
        return new SystemGrpc.SystemImplBase() {
            @Override
            public void queryAvailableWold(QueryAvailableWorldRequest req, StreamObserver<QueryAvailableWorldResponse> o) {
                answer("queryAvailableWold", req, QueryAvailableWorldResponse.newBuilder().addAllWorlds(worlds).build(), o);
            }
        };
    }

    /** Top 100 players of the centre database, packed as p_any bytes (1 = by level, 2 = by combat power, 3 = by nether tower floor "netherTower"). */
    private List<com.google.protobuf.ByteString> ranks(int type) {
        String field = type == RANK_COMBAT_POWER ? "combatPower" : type == RANK_LEVEL ? "level" : type == RANK_NETHER_TOWER ? "netherTower" : null;
        if (field == null || centre == null) {
            return List.of();
        }
        List<Document> players = Flux.from(centre.getCollection(GameMongoCollection.PLAYER.collection())
                .find().sort(Sorts.descending(field)).limit(100)).collectList().block();
        return players.stream().map(d -> {
            long user = number(d, "guid");
            String name = String.valueOf(d.getOrDefault("name", ""));
            int level = (int) number(d, field); // the ranked value
            Message m = type == RANK_LEVEL
                    ? p_rank_object_level.newBuilder().setUser(user).setName(name).setLevel(level).build()
                    : type == RANK_COMBAT_POWER ? p_rank_object_combatPower.newBuilder().setUser(user).setName(name).setLevel(level).build()
                    : p_rank_object_netherTower.newBuilder().setUser(user).setName(name).setLevel(level).build();
            return Any.pack(m).toByteString();
        }).collect(Collectors.toList());
    }

    private static long number(Document d, String field) {
        Object v = d.get(field);
        return v instanceof Number n ? n.longValue() : 0L;
    }
}
