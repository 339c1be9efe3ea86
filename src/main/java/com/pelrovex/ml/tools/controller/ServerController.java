/*
 * Back-office endpoints under /proxy/server for game servers. Logic and actual server data come
 * from the etcd-backed server manager, and edits to logic servers are written back through the
 * server list service. Kicking users and resetting first recharge call actual servers over
 * blocking gRPC, trying the formal channel before the review one. Invitation codes are kept per
 * server as JSON bytes in etcd. The currency export reads player documents from every center
 * database into one spreadsheet.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.common.dict.GameGlobalConst;
import com.pelrovex.ml.common.lc.grpc.GMTGrpc;
import com.pelrovex.ml.common.lc.grpc.KickUserRequest;
import com.pelrovex.ml.common.lc.grpc.KickUserResponse;
import com.pelrovex.ml.common.lc.grpc.ResetFirstRechargeRequest;
import com.pelrovex.ml.common.lc.grpc.ResetFirstRechargeResponse;
import com.pelrovex.ml.core.dao.gameobjectdata.PlayerData;
import com.pelrovex.ml.core.dao.system.global.GMInvitationCode;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.misc.Code;
import com.pelrovex.ml.core.mongo.GameMongoCollection;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.core.server.ServerStatus;
import com.pelrovex.ml.core.utils.DictUtil;
import com.pelrovex.ml.core.utils.InvitationCodeUtils;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.server.InvitationCodeData;
import com.pelrovex.ml.tools.model.server.LogicServerData;
import com.pelrovex.ml.tools.model.server.ServerUpdateData;
import com.pelrovex.ml.tools.service.IServerListService;
import com.pelrovex.ml.utils.TimeUtils;
import com.pelrovex.operate.json.Json;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.mongodb.client.model.Projections;
import com.mongodb.reactivestreams.client.MongoCollection;

import io.grpc.ManagedChannel;
import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.ContentType;
import io.javalin.http.Context;
import io.javalin.http.HttpCode;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;

public class ServerController implements EndpointGroup {
    private static final Logger log = LoggerFactory.getLogger(ServerController.class);

    @Inject
    private EtcdServerManager serverManager;
    @Inject
    private CenterServerManager centerServerManager;
    @Inject
    private AppMongoMgr mongoMgr;
    @Inject
    private IServerListService serverListService;
    @Inject
    private EtcdMgr etcdMgr;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/server", () -> {
            ApiBuilder.post("/logic/list", this::selectInfo);
            ApiBuilder.post("/update/status", this::updateState);
            ApiBuilder.post("/update", this::updateInfo);
            ApiBuilder.get("/logic/search/{name}", this::logicList);
            ApiBuilder.post("/actual/list", this::actualList);
            ApiBuilder.post("/update/recommend", this::updateRecommend);

            ApiBuilder.post("/resetFirstRecharge", this::resetFirstRecharge);
            ApiBuilder.post("/kickUser/{serverId}", this::kickUser);
            ApiBuilder.post("/invitationCode/query/{serverId}", this::queryInvitationCode);
            ApiBuilder.post("/invitationCode/generate", this::generateInvitationCode);
            /** 查询货币 */
            ApiBuilder.get("/query/currency", this::queryCurrency);
        });
    }

    private void queryInvitationCode(Context ctx) {
        // A non-numeric serverId throws NumberFormatException out of the handler.
        int serverId = Integer.parseInt(ctx.pathParam("serverId"));
        byte[] bytes = etcdMgr.getBytes(Keys.InvitationCode.getRootKey(serverId));
        // An empty array means no code is stored for this server, so the reply is success with no
        // data.
        if (bytes.length == 0) {
            ctx.json(Rsp.success());
            return;
        }
        GMInvitationCode code = Json.from(bytes, GMInvitationCode.class);
        ctx.json(Rsp.success(code));
    }

    private void generateInvitationCode(Context ctx) {
        InvitationCodeData body = ctx.bodyAsClass(InvitationCodeData.class);
        GMInvitationCode data = new GMInvitationCode();
        data.setCodeStr(InvitationCodeUtils.generateInvitationCode(body.getServerId()));
        // Expiration is an absolute time in epoch milliseconds. For example, a 30-minute validity
        // generated at 1,000,000 ms gives 1,000,000 + 1,800,000 = 2,800,000.
        data.setExpiration(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(body.getTermOfValidit()));
        // This overwrites whatever code was stored under the server's key, so only the latest
        // generated code is kept.
        etcdMgr.set(Keys.InvitationCode.getRootKey(body.getServerId()), Json.toBytes(data));
        ctx.json(Rsp.success(data));
    }

    private void kickUser(Context context) {
        int serverId = Integer.parseInt(context.pathParam("serverId"));
        // The formal channel is preferred; the review channel is tried only when no formal channel
        // exists for this actual server id.
        Optional<ManagedChannel> optional = centerServerManager.getChannelByActualId(ServerVersion.FORMAL, serverId);
        if (optional.isEmpty()) {
            optional = centerServerManager.getChannelByActualId(ServerVersion.REVIEW, serverId);
        }
        if (optional.isEmpty()) {
            context.json(Rsp.error("真实服无法连接！"));
            return;
        }
        // The request is sent with no fields set, and the call blocks until the server answers. A
        // nonzero errorNo is reported back as an error.
        KickUserResponse response = GMTGrpc.newBlockingStub(optional.get()).kick(KickUserRequest.newBuilder().build());
        if (response.getErrorNo() != 0) {
            context.json(Rsp.error("服务器错误码: " + response.getErrorNo()));
        } else {
            context.json(Rsp.success("踢人成功!"));
        }
    }


    private void queryCurrency(Context ctx) {
        SXSSFWorkbook wb = new SXSSFWorkbook();
        try {
            // Only database names containing "CENTER" are exported, ordered by the integer after
            // the last underscore. For example, a suffix of 12 sorts before 100. A name without a
            // numeric suffix makes parseInt throw, which the catch below turns into a 500 reply.
            List<String> names = Flux.from(mongoMgr.getClient().listDatabaseNames())
                    .collectList()
                    .blockOptional()
                    .orElse(List.of())
                    .stream()
                    .filter(it -> it.contains("CENTER"))
                    .sorted(Comparator.comparingInt(it -> Integer.parseInt(it.substring(it.lastIndexOf('_') + 1))))
                    .collect(Collectors.toList());
            SXSSFSheet sheet = wb.createSheet("货币");
            createHeader(sheet, "服务器", "ID", "昵称", "等级", "钻石", "绑钻", "元宝", "金币");

            // Row 0 holds the header, so data starts at row 1. The counter runs across all
            // databases, so every player from every server lands in one sheet.
            int rows = 1;
            for (String name : names) {
                MongoCollection<PlayerData> c = mongoMgr.getClient()
                        .getDatabase(name)
                        .getCollection(GameMongoCollection.PLAYER.collection(), PlayerData.class);
                // Only the fields written to the sheet are projected. allowDiskUse lets the query
                // use temporary disk space on the database server.
                List<PlayerData> users = Flux.from(c.find()
                                .projection(Projections.include("guid", "name", "logicServerId", "level", "currency"))
                                .allowDiskUse(true))
                        .collectList()
                        .blockOptional()
                        .orElse(List.of());
                for (PlayerData it : users) {
                    SXSSFRow row = sheet.createRow(rows++);
                    // The map is keyed by currency id; a currency the player lacks is written as
                    // 0.
                    Map<Integer, Long> currency = it.getCurrency();
                    row.createCell(0, CellType.STRING).setCellValue(String.valueOf(it.getLogicServerId()));
                    row.createCell(1, CellType.STRING).setCellValue(String.valueOf(it.getGuid()));
                    row.createCell(2, CellType.STRING).setCellValue(it.getName());
                    row.createCell(3, CellType.STRING).setCellValue(String.valueOf(it.getLevel()));
                    row.createCell(4, CellType.NUMERIC).setCellValue(currency.getOrDefault(GameGlobalConst.idCurrencyDiamond, 0L));
                    row.createCell(5, CellType.NUMERIC).setCellValue(currency.getOrDefault(GameGlobalConst.idCurrencyDiamondBind, 0L));
                    row.createCell(6, CellType.NUMERIC).setCellValue(currency.getOrDefault(GameGlobalConst.idCurrencyIngots, 0L));
                    row.createCell(7, CellType.NUMERIC).setCellValue(currency.getOrDefault(GameGlobalConst.idCurrencyGold, 0L));
                }
            }

            // The whole workbook is written into memory before replying, so the response body is
            // the complete file.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            wb.write(out);
            ctx.contentType(ContentType.APPLICATION_OCTET_STREAM)
                    .status(HttpCode.OK)
                    .header("Access-Control-Expose-Headers", "Content-Disposition")
                    .header("Content-Disposition", "attachment; filename=" + App.current().getNumber() + ".xlsx")
                    .result(out.toByteArray());
        } catch (Exception e) {
            // Any failure during the query or the write yields 500 with the exception message in
            // the body.
            ctx.status(HttpCode.INTERNAL_SERVER_ERROR).result("导出数据异常: " + e.getMessage());
            log.error("导出数据异常", e);
        } finally {
            // dispose runs on both the success and failure paths and removes the temporary files
            // that SXSSF streams rows into.
            wb.dispose();
        }
    }

    /**
     * Writes each given name as a string cell in row 0, in order from column 0.
     */
    private static void createHeader(Sheet sheet, String... names) {
        Row row = sheet.createRow(0);
        for (int i = 0; i < names.length; ++i) {
            row.createCell(i, CellType.STRING).setCellValue(names[i]);
        }
    }

    private void resetFirstRecharge(Context context) {
        ServerUpdateData request = context.bodyAsClass(ServerUpdateData.class);
        StringBuilder sb = new StringBuilder();
        // Walks all known actual servers and acts only on those whose id is in the request, so ids
        // not known to the manager are ignored without any message.
        for (ActualServerInfo info : serverManager.getActualServers().values()) {
            if (!request.getIds().contains(info.getId())) continue;
            Optional<ManagedChannel> optional = centerServerManager.getChannelByActualId(ServerVersion.FORMAL, info.getId());
            if (optional.isEmpty()) {
                optional = centerServerManager.getChannelByActualId(ServerVersion.REVIEW, info.getId());
            }
            if (optional.isEmpty()) {
                // An unreachable server is recorded in the error text and skipped, and the loop
                // continues with the remaining servers.
                sb.append("[实际服务器").append(info.getId()).append("无法连接],");
                continue;
            }
            // One call per actual server carries all the logic server ids it hosts.
            ResetFirstRechargeResponse response = GMTGrpc.newBlockingStub(optional.get()).resetFirstRecharge(ResetFirstRechargeRequest.newBuilder()
                    .addAllLogicServerIds(info.getLogicServers()).build());
            if (response.getErrorNo() != 0) {
                sb.append(info.getId()).append("服错误码: ").append(response.getErrorNo()).append(",");
            }
        }
        String errors = sb.toString();
        // Any recorded problem turns the whole reply into an error listing every failing server,
        // even if other servers were reset.
        if (!errors.isEmpty()) {
            context.json(Rsp.error(errors));
        } else {
            context.json(Rsp.success("重置成功"));
        }
    }

    public void selectInfo(Context ctx) {
        LogicServerData request = ctx.bodyAsClass(LogicServerData.class);
        Collection<LogicServerInfo> values = serverManager.getLogicServers().values();
        Collection<LogicServerInfo> servers;
        // Only one filter applies, tried in order: id range, then open-date range, then status,
        // and otherwise all servers. An empty range or "0-0" counts as no range. For example,
        // "5-10" keeps ids 5 through 10 inclusive.
        if (request.getIdRange() != null && !"".equals(request.getIdRange()) && !"0-0".equals(request.getIdRange())) {
            int[] value = DictUtil.toIntArray("-", request.getIdRange());
            servers = values
                    .stream()
                    .filter(it -> it.getId() >= value[0] && it.getId() <= value[1])
                    .collect(Collectors.toList());
        } else if (!Strings.isNullOrEmpty(request.getBeginTime()) && !Strings.isNullOrEmpty(request.getEndTime())) {
            // Both dates must be present. A server matches when its open date lies between begin
            // and end, both ends included.
            LocalDate endTime = LocalDate.parse(request.getEndTime(), TimeUtils.YYYY_MM_DD);
            LocalDate beginDate = LocalDate.parse(request.getBeginTime(), TimeUtils.YYYY_MM_DD);
            servers = values
                    .stream()
                    .filter(it -> !endTime.isBefore(it.getOpenTime().toLocalDate()) && !beginDate.isAfter(it.getOpenTime().toLocalDate()))
                    .collect(Collectors.toList());
        } else if (request.getStatus() != null) {
            servers = values.stream().filter(it -> it.getStatus().value() == request.getStatus()).collect(Collectors.toList());
        } else {
            servers = values;
        }
        // Sorts by logic id ascending, then skips offset and takes pageSize; offset 20 with
        // pageSize 10 returns positions 21 to 30. The total given to Table is the filtered count
        // before paging.
        ctx.json(Table.success(servers.stream()
                .map(this::getServerInfoData)
                .sorted((t1, t2) -> {
                    if (Objects.equals(t1.getLogicId(), t2.getLogicId())) {
                        return 0;
                    }
                    if (t1.getLogicId() < t2.getLogicId()) {
                        return -1;
                    }
                    return 1;
                })
                .skip(request.getOffset())
                .limit(request.getPageSize())
                .collect(Collectors.toUnmodifiableList()), servers.size()));
    }

    /**
     * 将逻辑服信息转换为展示数据，附带所属实际服ID
     */
    public LogicServerData getServerInfoData(LogicServerInfo it) {
        LogicServerData data = new LogicServerData();
        data.setLogicId(it.getId());
        // The actual server id is looked up through the server manager rather than read from the
        // logic server info.
        data.setActualServerId(serverManager.getActualIdByLogicalId(it.getId()));
        data.setServerName(it.getName());
        // Open and merge times are converted using the system default zone; a missing merge time
        // stays null.
        data.setOpenTime(Date.from(it.getOpenTime().atZone(ZoneId.systemDefault()).toInstant()));
        data.setMergeTime(it.getMergeTime() == null ? null : Date.from(it.getMergeTime().atZone(ZoneId.systemDefault()).toInstant()));
        data.setStatus(it.getStatus().value());
        data.setMaxUsers(it.getMaxUsers());
        return data;
    }

    public void updateState(Context ctx) {
        ServerUpdateData request = ctx.bodyAsClass(ServerUpdateData.class);
        ServerStatus newStatus = ServerStatus.of(request.getStatus());
        Collection<LogicServerInfo> logicServerInfos = serverManager.getLogicServers().values();
        for (LogicServerInfo info : logicServerInfos) {
            // A null or empty id list applies the new status to every logic server; otherwise only
            // listed ids change.
            if (request.getIds() != null && !request.getIds().isEmpty() && !request.getIds().contains(info.getId())) continue;
            info.setStatus(newStatus);
            // Setting GOOD or HOT also turns off auto-enable support for that server.
            if (newStatus == ServerStatus.GOOD || newStatus == ServerStatus.HOT) {
                info.setAutoEnableSupport(false);
            }
            // Each changed server is persisted separately through the service.
            serverListService.updateLogicServerInfo(info);
        }
        ctx.json(Rsp.success(Code.OK));
    }

    public void updateInfo(Context ctx) {
        LogicServerData request = ctx.bodyAsClass(LogicServerData.class);
        // Only name and status are overwritten; other fields keep their stored values before the
        // info is saved.
        LogicServerInfo newInfo = serverListService.getLogicServerInfo(request.getLogicId());
        newInfo.setName(request.getServerName());
        newInfo.setStatus(ServerStatus.of(request.getStatus()));
        serverListService.updateLogicServerInfo(newInfo);
        ctx.json(Rsp.success(Code.OK));
    }

    public void logicList(Context ctx) {
        String name = ctx.pathParam("name");
        // Matches servers whose name contains the path value as a substring, case-sensitively.
        List<LogicServerData> infos = serverManager.getLogicServers()
                .values().stream().filter(logicServerInfo -> logicServerInfo.getName().contains(name))
                .map(this::getServerInfoData)
                .collect(Collectors.toList());
        ctx.json(Rsp.success(infos));
    }

    public void actualList(Context ctx) {
        // Returns all actual servers as held by the manager, without filtering or paging.
        ctx.json(Rsp.success(serverManager.getActualServers().values()));
    }

    public void updateRecommend(Context ctx) {
        ServerUpdateData request = ctx.bodyAsClass(ServerUpdateData.class);
        List<LogicServerInfo> logicServerInfos = serverManager
                .getLogicServers()
                .values()
                .stream()
                .filter(it -> {
                    // As in updateState, a null or empty id list selects every logic server.
                    if (request.getIds() == null || request.getIds().isEmpty()) return true;
                    return request.getIds().contains(it.getId());
                })
                .collect(Collectors.toList());
        for (LogicServerInfo info : logicServerInfos) {
            // The same maxUsers value is written to every selected server, and each server is
            // saved on its own.
            info.setMaxUsers(request.getMaxUsers());
            serverListService.updateLogicServerInfo(info);
        }
        ctx.json(Rsp.success(Code.OK));
    }
}
