/*
 * Drives the steps of merging several actual game servers into one target. It lists the target's
 * center and scene process locations, stops processes over SSH, dumps each server's center Mongo
 * database, merges collections through injected IMerger instances, rewrites server records in etcd
 * and restarts processes. Each public method is one step, and the class keeps no state between
 * calls beyond its injected managers. Server locations come from etcd records and gRPC queries to
 * each center server, always with ServerVersion.FORMAL. getProcessCommanderInfo needs a reachable
 * center server, so its list for startTargetServer has to be gathered before closeAllServer stops
 * the processes.
 */
package com.pelrovex.ml.tools.utils;

import com.pelrovex.ml.common.lc.grpc.QueryAvailableWorldRequest;
import com.pelrovex.ml.common.lc.grpc.QueryAvailableWorldResponse;
import com.pelrovex.ml.common.lc.grpc.SystemGrpc;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.SceneWorldValue;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.etcd.online.SingleSceneWorldKey;
import com.pelrovex.ml.core.info.CenterServer;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mongo.GameMongoDatabase;
import com.pelrovex.ml.core.mongo.MxMongoCollection;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.settings.MongoSettings;
import com.pelrovex.ml.tools.merge.IMerger;
import com.pelrovex.ml.tools.merge.Merge;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.ProcessCommanderInfo;
import com.pelrovex.operate.json.Json;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.mongodb.ServerAddress;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.grpc.ManagedChannel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jooq.lambda.tuple.Tuple;
import org.jooq.lambda.tuple.Tuple2;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergeTools {
    private static final Logger log = LoggerFactory.getLogger(MergeTools.class);
    /**
     * Keyed by the collection to merge. With optional injection and no binding, the empty map
     * stays and mergeDB merges nothing.
     */
    @Inject(optional = true)
    private final Map<MxMongoCollection, IMerger<?>> mergers = Collections.emptyMap();
    @Inject
    private EtcdMgr etcdMgr;
    @Inject
    private CenterServerManager centerServerManager;
    @Inject
    private AppMongoMgr mongoMgr;
    
    /**
     * Builds the start list for one actual server: entry zero is the center server's inner IP and
     * working directory, followed by one entry per single-scene world the center reports. For
     * worlds 3 and 7 the list has three entries: center, world 3, world 7. Any failure to find,
     * reach or query the center throws.
     */
    public List<ProcessCommanderInfo> getProcessCommanderInfo(int actualServerId){
    
        Optional<CenterServer> centerServerOpt = centerServerManager.getCenterServerByActualId(ServerVersion.FORMAL, actualServerId);
        if (centerServerOpt.isEmpty()) {
            throw new RuntimeException("获取目标服务器信息失败");
        }
        CenterServer centerServer = centerServerOpt.get();
    
        List<ProcessCommanderInfo> processCommanderInfos = new ArrayList<>();
        ProcessCommanderInfo processCommanderInfo = new ProcessCommanderInfo(centerServer.getInnerIp(), centerServer.getPWD());
        processCommanderInfos.add(processCommanderInfo);
    
        Optional<ManagedChannel> channelOptional = centerServerManager.getChannel(centerServer);
        if (channelOptional.isEmpty()) {
            throw new RuntimeException("无法连接目标服务器");
        }
        QueryAvailableWorldResponse response = SystemGrpc.newBlockingStub(channelOptional.get()).queryAvailableWold(QueryAvailableWorldRequest.newBuilder()
                .setWorld(QueryAvailableWorldRequest.World.SINGLE_SCENE).build());
        if (response.getErrorNo() != 0) {
            throw new RuntimeException("获取可用的场景服错误: errcode = " + response.getErrorNo());
        }
        // Each world's inner IP and working directory come from its online record in etcd, keyed
        // by version, actual server id and world id.
        for (Long worldId : response.getWorldsList()) {
            SingleSceneWorldKey worldKey = new SingleSceneWorldKey();
            worldKey.setVersion(ServerVersion.FORMAL);
            worldKey.setActualServerId(actualServerId);
            worldKey.setWorldId(worldId);
            SceneWorldValue worldValue = Json.from(etcdMgr.getBytes(Keys.Online.getOnlineSingleSceneServerKey(worldKey)),
                    SceneWorldValue.class);
            processCommanderInfo = new ProcessCommanderInfo(worldValue.getInnerIp(), worldValue.getPWD());
            processCommanderInfos.add(processCommanderInfo);
        }

        return processCommanderInfos;
    }
    
    /**
     * Stops the target and every merged server, each one's scene processes before its center
     * process. A server whose center record, channel or world query is unavailable is skipped
     * without error, so the call does not report servers left running.
     */
    public void closeAllServer(Integer actualServerId, Set<Integer> mergeActualServerIds){
        // Target id first, then the merged ids in the set's iteration order.
        List<Integer> allServers = Lists.asList(actualServerId, mergeActualServerIds.toArray(new Integer[0]));
        for (Integer serverId : allServers) {
            Optional<CenterServer> centerServerOpt = centerServerManager.getCenterServerByActualId(ServerVersion.FORMAL, serverId);
            if (centerServerOpt.isEmpty()) {
                continue;
            }
            Optional<ManagedChannel> channelOptional = centerServerManager.getChannel(centerServerOpt.get());
            if (channelOptional.isEmpty()) {
                continue;
            }
            QueryAvailableWorldResponse response = SystemGrpc.newBlockingStub(channelOptional.get()).queryAvailableWold(QueryAvailableWorldRequest.newBuilder()
                    .setWorld(QueryAvailableWorldRequest.World.SINGLE_SCENE).build());
            if (response.getErrorNo() != 0) {
                continue;
            }
            CenterServer centerServer = centerServerOpt.get();
            for (Long worldId : response.getWorldsList()) {
                SingleSceneWorldKey worldKey = new SingleSceneWorldKey();
                worldKey.setVersion(ServerVersion.FORMAL);
                worldKey.setActualServerId(serverId);
                worldKey.setWorldId(worldId);
                SceneWorldValue worldValue = Json.from(etcdMgr.getBytes(Keys.Online.getOnlineSingleSceneServerKey(worldKey)), SceneWorldValue.class);
                // Worlds without an online record are skipped; stopProcess blocks until the
                // process's /proc entry is gone.
                if (worldValue != null) {
                    SSHAssistant sshAssistant = SSHAssistant.newAssistant(worldValue.getInnerIp(), 22);
                    sshAssistant.stopProcess(worldValue.getPID());
                    sshAssistant.stopQuietly();
                    log.warn("stop scene process {} [{}]", worldValue.getPID(), worldValue.getPWD());
                }
            }
            SSHAssistant sshAssistant = SSHAssistant.newAssistant(centerServer.getInnerIp(), 22);
            sshAssistant.stopProcess(centerServer.getValue().getPID());
            sshAssistant.stopQuietly();
            log.warn("stop center process {} [{}]", centerServer.getValue().getPID(), centerServer.getPWD());
        }
    }
    
    public void backUpDB(Integer actualServerId, Set<Integer> mergeActualServerIds){
        List<Integer> allServers = Lists.asList(actualServerId, mergeActualServerIds.toArray(new Integer[0]));
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        // Taken once, so every server's dump lands under the same /opt/backup/merge/<14-digit
        // timestamp> directory on its own host.
        String timestamp = dtf.format(LocalDateTime.now());
        for (Integer serverId : allServers) {
            ActualServerInfo actualServerInfo = Json.from(etcdMgr.getBytes(Keys.Server.getActualServerKey(serverId)), ActualServerInfo.class);
            MongoSettings mongoSettings = actualServerInfo.getMongoSettings();
            ServerAddress serverAddress = mongoSettings.getEndpoints().get(0);
            String dbName = GameMongoDatabase.getCenterDatabaseName(App.current(), serverId);
            String savePath = String.format("/opt/backup/merge/%s", timestamp);
            String createPathCommand = String.format("mkdir -p %s", savePath);
            // Ten-minute command timeout instead of the 20-second default, giving mongodump time
            // to finish before join gives up.
            SSHAssistant sshAssistant = SSHAssistant.newAssistant(serverAddress.getHost(), 22, 10, TimeUnit.MINUTES);
            SSHAssistant.CommandResult commandResult = sshAssistant.execute(createPathCommand);
            if (!commandResult.isSuccess()) {
                String message = "创建目录失败:" + commandResult.getMessage();
                log.error(message);
                sshAssistant.stopQuietly();
                throw new RuntimeException(message);
            }
            log.warn(createPathCommand + commandResult.getMessage());
    
            String dumpFormat = "mongodump -h 127.0.0.1 --port 27017 --gzip -u %s -p %s -d %s --authenticationDatabase admin  -o %s";
            String dumpCommand = String.format(dumpFormat, mongoSettings.getUsername(), mongoSettings.getPassword(), dbName, savePath);
            // same command with the password masked, for logging
            String maskedDumpCommand = String.format(dumpFormat, mongoSettings.getUsername(), "******", dbName, savePath);
            commandResult = sshAssistant.execute(dumpCommand);
            if (!commandResult.isSuccess()) {
                String message = "备份数据失败:" + commandResult.getMessage();
                log.error(message);
                sshAssistant.stopQuietly();
                throw new RuntimeException(message);
            }
            log.warn(maskedDumpCommand + commandResult.getMessage());
            sshAssistant.stopQuietly();
        }
    }
    
    /**
     * Merges every registered collection from the merged servers' center databases into the
     * target's. The merged servers' records are read from etcd once, then for each collection a
     * map from source actual server id to source collection is built.
     */
    public void mergeDB(ActualServerInfo targetActualServerInfo, Set<Integer> mergedActualServerIds) {
        List<ActualServerInfo> mergeServers = mergedActualServerIds.stream()
                .map(actualServerId -> Json.from(etcdMgr.getBytes(Keys.Server.getActualServerKey(actualServerId)), ActualServerInfo.class))
                .collect(Collectors.toList());
        for(Map.Entry<MxMongoCollection, IMerger<?>> mergeEntry : mergers.entrySet()) {
            log.warn("开始合并表: {}.{}",
                    GameMongoDatabase.getCenterDatabaseName(App.current(), targetActualServerInfo.getId()), mergeEntry.getKey().collection());

            MongoCollection target = getCenterCollection(targetActualServerInfo.getId(), mergeEntry.getKey());
            Merge.append("合并表: " + target.getNamespace());
            // Collectors.toMap throws on a repeated key, so two merged records reporting the same
            // id would abort the merge.
            Map<Integer, MongoCollection> sources =
                    mergeServers.stream().map(it -> Tuple.tuple(
                            it.getId(),
                            getCenterCollection(it.getId(), mergeEntry.getKey())
                    )).collect(Collectors.toMap(Tuple2::v1, Tuple2::v2));
            IMerger merger = mergeEntry.getValue();
            // cleanup runs first with the target id and the sources keyed by server id; merge then
            // gets only the source collections, without their ids.
            merger.cleanup(targetActualServerInfo.getId(), target, sources);
            merger.merge(target, sources.values());
        }
    }

    /**
     * Database name is derived from the current App and the actual server id; collection name and
     * document class come from the descriptor.
     */
    private MongoCollection<?> getCenterCollection(int actualServerId, @NotNull MxMongoCollection collection) {
        return mongoMgr.getMongoDatabase(GameMongoDatabase.getCenterDatabaseName(App.current(), actualServerId))
                .getCollection(collection.collection(), collection.documentClass());
    }
    
    /**
     * Folds the merged servers' logic servers into the target record, which is modified in place,
     * and stamps every logic server with a merge time. Example: target logic servers [1, 2] plus a
     * merged server with [5] gives [1, 2, 5], and each of 1, 2 and 5 has its merge count raised by
     * one, the target's own included.
     */
    public void mergeEtcdData(ActualServerInfo targetActualServerInfo, Set<Integer> mergedActualServerIds){
        for (int fromActualServerId : mergedActualServerIds) {
            ActualServerInfo fromActualServerInfo = Json.from(etcdMgr.getBytes(Keys.Server.getActualServerKey(fromActualServerId)), ActualServerInfo.class);
            targetActualServerInfo.getLogicServers().addAll(fromActualServerInfo.getLogicServers());
        }
    
        for (int logicServerId : targetActualServerInfo.getLogicServers()) {
            LogicServerInfo logicServerInfo = Json.from(etcdMgr.getBytes(Keys.Server.getLogicServerKey(logicServerId)), LogicServerInfo.class);
            // now() is read per logic server, so the stamps may differ slightly.
            logicServerInfo.setMergeTime(LocalDateTime.now());
            logicServerInfo.setMergeTimes(logicServerInfo.getMergeTimes() + 1);
            etcdMgr.set(Keys.Server.getLogicServerKey(logicServerId), Json.toBytes(logicServerInfo));
        }
        etcdMgr.set(Keys.Server.getActualServerKey(targetActualServerInfo.getId()), Json.toBytes(targetActualServerInfo));
        // 目标服写入后再删除被合并的实际服
        for (int fromActualServerId : mergedActualServerIds) {
            etcdMgr.delete(Keys.Server.getActualServerKey(fromActualServerId));
        }
    }
    
    /**
     * Runs Release.sh in each entry's working directory in list order, pausing five seconds after
     * each start. The first failing start throws and leaves the remaining entries not started.
     */
    public void startTargetServer(List<ProcessCommanderInfo> processCommanderInfos){
        for (ProcessCommanderInfo processCommanderInfo : processCommanderInfos) {
            String startCommand = String.format("cd %s && ./Release.sh", processCommanderInfo.getPwd());
            SSHAssistant sshAssistant = SSHAssistant.newAssistant(processCommanderInfo.getInnerIp(), 22);
            SSHAssistant.CommandResult commandResult = sshAssistant.execute(startCommand);
            sshAssistant.stopQuietly();
            if (!commandResult.isSuccess()) {
                throw new RuntimeException("启动服务器出现异常:" + commandResult.getMessage());
            }
            log.warn("start process [{}] [{}]", startCommand, commandResult.getMessage());
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag; later sleeps then throw at once, so the remaining
                // starts run without the pause.
                Thread.currentThread().interrupt();
            }
        }
    }
}
