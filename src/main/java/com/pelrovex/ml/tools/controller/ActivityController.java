/*
 * Serves the HTTP endpoints for an activity configuration tool under /proxy/activity, backed by
 * MongoDB collections for activities and their entrances and by MinIO object storage for uploaded
 * spreadsheets. Spreadsheets are uploaded to MinIO first, and a later save reads them back, hashes
 * them and hands them to a per-type IActivityHandler to build the activity config that is stored
 * in Mongo. Entrance records are edited in Mongo, and pushing or deleting one calls each matching
 * warzone or actual server over gRPC with the entrance id. Handlers block on the Reactor streams
 * from the Mongo driver and reply with JSON Rsp or Table wrappers.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.common.lc.grpc.ActivityGrpc;
import com.pelrovex.ml.common.lc.grpc.ActivityHandleRequest;
import com.pelrovex.ml.common.lc.grpc.ActivityHandleResponse;
import com.pelrovex.ml.core.MinioUrls;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityBase;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityCfg;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityEntrance;
import com.pelrovex.ml.core.dao.activity.cfg.OperateActivityType;
import com.pelrovex.ml.core.dao.activity.cfg.OperateMagicRewardQuality;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.etcd.info.WarzoneServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.excel.ExcelReader;
import com.pelrovex.ml.core.excel.ExcelWriter;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.misc.Code;
import com.pelrovex.ml.core.mrg.MinioMrg;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.core.server.WarzoneServerManager;
import com.pelrovex.ml.misc.Assert;
import com.pelrovex.ml.misc.Judge;
import com.pelrovex.ml.tools.AppSettings;
import com.pelrovex.ml.tools.activity.handler.IActivityHandler;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.activity.ActivityQuery;
import com.pelrovex.ml.tools.model.activity.UiQuery;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.ReturnDocument;
import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.InsertOneResult;

import de.bild.codec.Mongo;

import io.grpc.ManagedChannel;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.ContentType;
import io.javalin.http.Context;
import io.javalin.http.HttpCode;
import io.javalin.http.UploadedFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.Data;

import org.bson.BsonValue;
import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

import static com.mongodb.client.model.Filters.and;
import static com.mongodb.client.model.Filters.regex;
import static com.mongodb.client.model.Sorts.descending;
import static io.javalin.apibuilder.ApiBuilder.get;
import static io.javalin.apibuilder.ApiBuilder.path;
import static io.javalin.apibuilder.ApiBuilder.post;

/**
 * Description: 活动配置相关接口 <br/>
 */
public class ActivityController implements EndpointGroup {
    /**
     * Shared class logger.
     */
    private static final Logger log = LoggerFactory.getLogger(ActivityController.class);

    /**
     * Gives access to the Mongo collections for activities and activity entrances.
     */
    @Inject
    private AppMongoMgr mongoMgr;
    /**
     * Supplies gRPC channels to actual (non-cross) servers by id, used when notifying them about
     * entrance changes.
     */
    @Inject
    private CenterServerManager centerServerManager;
    /**
     * Supplies gRPC channels to warzone servers by id, used for entrances marked as cross.
     */
    @Inject
    private WarzoneServerManager warzoneServerManager;
    /**
     * Lists the known warzone and actual servers; sendWarzone and sendCenter walk these lists to
     * pick the servers to notify.
     */
    @Inject
    private EtcdServerManager serverManager;
    /**
     * Holds the base URL for entrance icons, which is prefixed on read and stripped on write.
     */
    @Inject
    private AppSettings settings;
    /**
     * Object storage client used to read and write uploaded activity spreadsheets.
     */
    @Inject
    private MinioMrg minioMrg;

    /**
     * Maps each activity type to the handler that writes its template and parses its spreadsheet;
     * a type with no entry is treated as unimplemented by downloadTemplate and save.
     */
    @Inject
    private Map<OperateActivityType, IActivityHandler> handlers;


    /**
     * Registers all routes under /proxy/activity: activity CRUD, entrance (ui) CRUD and push, type
     * lists, and spreadsheet upload and download.
     */
    @Override
    public void addEndpoints() {
        // The path prefix applies to every route registered inside this lambda.
        path("/proxy/activity", () -> {
            // Paged listing with optional filters in the JSON body.
            post("/list", this::list);
            // Name search where the path value is used as a regex.
            post("/search/{activityName}", this::search);
            get("/info/{activityId}", this::info);
            // Raw upsert of an activity body with no spreadsheet parsing.
            post("/update", this::update);
            // Save path that reparses the uploaded spreadsheet when its hash changed.
            post("/save", this::save);
            get("/delete/{activityId}", this::delete);


            // Entrance routes; push also notifies game servers.
            post("/ui/list", this::listUi);
            post("/ui/update", this::updateUi);
            get("/ui/delete/{id}", this::deleteUi);
            post("/ui/save", this::saveUi);
            post("/ui/push", this::pushChange);

            // Enum listings for the front end's dropdowns.
            post("/types", this::getActivityTypes);
            get("/magicReward/qualities", this::getMagicRewardTypes);

            // Spreadsheet upload and the two download routes.
            post("/upload", this::upload);
            get("/download/template/{type}", this::downloadTemplate);
            get("/download/config", this::downloadConfig);
        });
    }

    /**
     * Streams a previously uploaded file back from MinIO as an attachment, using the fileName
     * query parameter as the object name under the current app's upload folder.
     */
    private void downloadConfig(Context ctx) {
        String name = ctx.queryParam("fileName");
        if (name == null) {
            ctx.json(Rsp.error("文件名为null"));
            return;
        }
        // Keeps the name to a single path segment so the lookup stays inside the upload folder.
        if (!isPlainFileName(name)) {
            ctx.json(Rsp.error("文件名不合法"));
            return;
        }
        Judge<byte[]> judge = minioMrg.get(MinioUrls.getBucket(),
                MinioUrls.getActivityUploadUrl(App.current(), name));

        // A missing object yields a bare 404 with no JSON body, unlike the error cases above.
        if (judge.isEmpty()) {
            ctx.status(HttpCode.NOT_FOUND);
            return;
        }
        byte[] bytes = judge.get();
        // Exposing Content-Disposition lets browser scripts on another origin read the suggested
        // file name; the name is URL-encoded so non-ASCII names survive the header.
        ctx.contentType(ContentType.APPLICATION_OCTET_STREAM)
                .status(HttpCode.OK)
                .header("Access-Control-Expose-Headers", "Content-Disposition")
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8))
                .result(bytes);
    }

    /**
     * Accepts only a non-null, non-empty name with no forward or back slash that is not "." or
     * ".."; for example "cfg.xlsx" passes while "a/b.xlsx" and ".." fail.
     */
    private static boolean isPlainFileName(String fileName) {
        return fileName != null && !fileName.isEmpty()
                && !fileName.contains("/") && !fileName.contains("\\")
                && !".".equals(fileName) && !"..".equals(fileName);
    }

    /**
     * Builds an empty spreadsheet template for the numeric activity type in the path and returns
     * it as an .xlsx download.
     */
    private void downloadTemplate(Context ctx) {
        // A non-numeric type segment makes parseInt throw NumberFormatException out of this
        // handler.
        int param = Integer.parseInt(ctx.pathParam("type"));
        OperateActivityType type = OperateActivityType.of(param);
        IActivityHandler handler = handlers.get(type);
        // Types with no registered handler get an error reply instead of a file.
        if (handler == null) {
            ctx.json(Rsp.error("未实现的活动类型"));
            return;
        }

        ExcelWriter writer = ExcelWriter.writer();
        // The handler fills the writer with its sheet layout before the bytes are taken.
        handler.writeTemplate(writer);
        byte[] bytes = writer.toBytes();
        // The download is named after the type's description plus .xlsx, URL-encoded for the
        // header.
        ctx.contentType(ContentType.APPLICATION_OCTET_STREAM)
                .status(HttpCode.OK)
                .header("Access-Control-Expose-Headers", "Content-Disposition")
                .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(type.getDesc(), StandardCharsets.UTF_8) + ".xlsx")
                .result(bytes);
    }

    /**
     * Stores a multipart "file" part in MinIO under a date-stamped name and replies with that name
     * as plain text, which the client later passes to save as the activity's file name.
     */
    private void upload(Context ctx) {
        UploadedFile file = ctx.uploadedFile("file");
        if (file == null) {
            ctx.json(Rsp.error());
            return;
        }
        // Starts as an empty array so that if reading fails the stack trace is printed and an
        // empty object is what gets stored.
        byte[] bytes = new byte[0];
        try (InputStream content = file.getContent()) {
            bytes = content.readAllBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Inserts a yyyyMMdd stamp before the extension, so "reward.xlsx" becomes
        // "reward-<yyyyMMdd>.xlsx"; a second upload of the same name on the same day overwrites
        // the first.
        String newFilename = Files.getNameWithoutExtension(file.getFilename()) + "-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + "." + Files.getFileExtension(file.getFilename());
        minioMrg.set(MinioUrls.getBucket(),
                MinioUrls.getActivityUploadUrl(App.current(), newFilename),
                bytes);
        ctx.result(newFilename);
    }


    /**
     * Returns one page of activities, newest creation first, combining the body's optional filters
     * with a logical AND.
     */
    public void list(Context ctx) {
        ActivityQuery activityQuery = ctx.bodyAsClass(ActivityQuery.class);
        List<Bson> filters = new ArrayList<>();
        // Type 0 means no type filter.
        if (activityQuery.getType() != 0) {
            filters.add(Filters.eq("type", activityQuery.getType()));
        }

        // The name is applied as a regex, so "spring" matches any name containing it.
        if (Assert.isNotNull(activityQuery.getName())) {
            filters.add(Filters.regex("name", activityQuery.getName()));
        }

        // Keeps activities whose start is at or after the requested begin time.
        if (Assert.isNotNull(activityQuery.getBeginTime())) {
            filters.add(Filters.gte("from", activityQuery.getBeginTime()));
        }

        // Keeps activities whose end is at or before the requested end time.
        if (Assert.isNotNull(activityQuery.getEndTime())) {
            filters.add(Filters.lte("to", activityQuery.getEndTime()));
        }


        // With no filters the query runs unfiltered; in both branches skip and limit come from the
        // body's offset and page size.
        if (filters.size() > 0) {
            ctx.json(Table.of(Code.OK,
                    Flux.from(mongoMgr.getActivity().find(and(filters))
                            .skip(activityQuery.getOffset())
                            .limit(activityQuery.getPageSize())
                            .sort(descending("creation"))
                    ).collectList().block()));
        } else {
            ctx.json(Table.of(Code.OK, Flux.from(mongoMgr.getActivity().find()
                    .skip(activityQuery.getOffset())
                    .limit(activityQuery.getPageSize())
                    .sort(descending("creation"))).collectList().block()));
        }
    }

    /**
     * Returns every activity whose name matches the path value as a regex, newest first, with no
     * paging.
     */
    public void search(Context ctx) {
        String activityName = ctx.pathParam("activityName");
        if (Assert.isNull(activityName)) {
            ctx.json(Rsp.of(Code.PARAM_INVALID.errcode(), Code.PARAM_INVALID.message(), null));
            return;
        }
        ctx.json(Rsp.success(Flux.from(mongoMgr.getActivity().find(regex("name", activityName)).sort(descending("creation"))).collectList().block()));
    }

    /**
     * Looks up one activity by id and replies with it or with a not-found error.
     */
    public void info(Context ctx) {
        String id = ctx.pathParam("activityId");
        // blockOptional plus the emptiness filter turns both an empty stream and an empty list
        // into an empty Optional, so only the first match is returned.
        Optional<OperateActivityBase> result = Flux.from(mongoMgr.getActivity().find(
                        Mongo.filterById(id)))
                .collectList()
                .blockOptional()
                .filter(list -> !list.isEmpty())
                .map(list -> list.get(0));

        if (result.isEmpty()) {
            ctx.json(Rsp.error("未找到活动配置"));
        } else {
            ctx.json(Rsp.success(result.get()));
        }
    }


    /**
     * Replaces the activity with the body's _id or inserts it if absent, without touching the
     * spreadsheet or config.
     */
    public void update(Context ctx) {
        OperateActivityBase activity = ctx.bodyAsClass(OperateActivityBase.class);
        // With upsert and ReturnDocument.AFTER the driver returns the stored document whether it
        // replaced or inserted, so the reply is true whenever the write produced a document.
        boolean result = Mono.from(mongoMgr.getActivity()
                .findOneAndReplace(Filters.eq("_id", activity.get_id()),
                        activity,
                        new FindOneAndReplaceOptions()
                                .upsert(true)
                                .returnDocument(ReturnDocument.AFTER)
                )).block() != null;
        ctx.json(Rsp.success(result));
    }

    /**
     * Saves an activity from its uploaded spreadsheet: validates the file name, loads the file
     * from MinIO, reparses it only when its MD5 differs from the stored hash, then updates by id
     * or inserts a new record.
     */
    public void save(Context ctx) {
        OperateActivityBase activity = ctx.bodyAsClass(OperateActivityBase.class);
        // The same single-segment rule as downloadConfig applies before the storage path is built.
        if (!isPlainFileName(activity.getFileName())) {
            ctx.json(Rsp.error("文件名不合法"));
            return;
        }
        Judge<byte[]> judge = minioMrg.get(MinioUrls.getBucket(),
                MinioUrls.getActivityUploadUrl(App.current(), activity.getFileName()));
        if (judge.isEmpty()) {
            ctx.json(Rsp.error("文件不存在，文件名： " + activity.getFileName()));
            return;
        }
        // The hex MD5 of the file lets an unchanged spreadsheet skip parsing and keep the cfg
        // already in the body.
        String md5 = Hashing.md5().hashBytes(judge.get()).toString();

        try {
            if (!Objects.equals(md5, activity.getFileHash())) {
                // 文件有变化，重新解析配置
                ExcelReader reader = ExcelReader.fromXlsx(new ByteArrayInputStream(judge.get()));
                // The handler is chosen by the body's type, so the spreadsheet must match that
                // type's template.
                OperateActivityType type = OperateActivityType.of(activity.getType());
                IActivityHandler handler = handlers.get(type);
                if (handler == null) {
                    ctx.json(Rsp.error("未实现指定的活动类型"));
                    return;
                }
                // Both the parsed cfg and the new hash are set only after parsing succeeds, so a
                // failing parse leaves the stored hash unchanged.
                OperateActivityCfg cfg = handler.parse(reader);
                activity.setCfg(cfg);
                activity.setFileHash(md5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ctx.json(Rsp.error(e.getMessage()));
            return;
        }
        // Reached with no cfg when the hash matched but the body carried no cfg, or the handler
        // returned none.
        if (activity.getCfg() == null) {
            ctx.json(Rsp.error("配置项为空,请重新配置!"));
            return;
        }
        // A present _id means update: upsert-replace and reply with the stored id in hex.
        if (activity.get_id() != null) {
            // 更新
            String id = Mono.from(mongoMgr.getActivity().findOneAndReplace(Filters.eq("_id", activity.get_id()),
                            activity,
                            new FindOneAndReplaceOptions()
                                    .upsert(true)
                                    .returnDocument(ReturnDocument.AFTER)
                    )).block()
                    .get_id()
                    .toHexString();
            ctx.json(Rsp.success("更新成功", id));
        } else {
            // 新增
            String id = Mono.from(mongoMgr.getActivity().insertOne(activity))
                    .mapNotNull(InsertOneResult::getInsertedId)
                    .blockOptional()
                    .map(BsonValue::asObjectId)
                    .map(it -> it.getValue().toHexString())
                    .orElse(null);
            // A null id means the insert produced no id or it was not an ObjectId.
            if (id == null) {
                ctx.json(Rsp.error("存储失败"));
            } else {
                ctx.json(Rsp.success("存储成功", id));
            }
        }
    }

    /**
     * Deletes an activity by id, but refuses while any entrance still lists it.
     */
    public void delete(Context ctx) {
        String activityId = ctx.pathParam("activityId");
        // 删除前先检查入口是否有关联此活动
        List<OperateActivityEntrance> linked = Flux.from(mongoMgr.getActivityEntrance().find())
                .toStream()
                .filter(activityEntrance -> {
                    if (activityEntrance.getCfg() == null) {
                        return false;
                    }
                    return activityEntrance.getCfg().activityIds().contains(activityId);
                })
                .toList();
        // The error names each linking entrance followed by a comma, for example "入口配置: A,B,
        // 关联了此活动...".
        if (!linked.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("入口配置: ");
            linked.forEach(activityEntrance -> stringBuilder.append(activityEntrance.getName()).append(","));
            ctx.json(Rsp.error(stringBuilder.append(" 关联了此活动,请取消关联后再进行删除").toString()));
            return;
        }

        // Reports success when the server acknowledged the delete, even if no document matched the
        // id.
        DeleteResult result = Mono.from(mongoMgr.getActivity().deleteOne(Mongo.filterById(activityId)))
                .block();
        ctx.json(result.wasAcknowledged() ? Rsp.success("删除成功") : Rsp.error("删除失败"));
    }

    /**
     * Returns one page of entrances with the icon base URL prefixed to each stored relative icon
     * path.
     */
    public void listUi(Context ctx) {
        UiQuery query = ctx.bodyAsClass(UiQuery.class);
        List<Bson> filters = new ArrayList<>();
        // Type 0 means no type filter; the name is matched as a regex.
        if (query.getType() != 0) {
            filters.add(Filters.eq("type", query.getType()));
        }

        if (Assert.isNotNull(query.getName())) {
            filters.add(Filters.regex("name", query.getName()));
        }
        // Only the unfiltered branch sorts by creation descending; the filtered branch returns the
        // database's natural order.
        if (filters.size() > 0) {
            ctx.json(Table.of(Code.OK,
                    Flux.from(mongoMgr.getActivityEntrance().find(and(filters))
                                    .skip(query.getOffset())
                                    .limit(query.getPageSize())
                            )
                            .map(it -> it.setIconUrl(settings.getActivityUiUrl() + it.getIconUrl()))
                            .collectList()
                            .block()));
        } else {
            ctx.json(Table.of(Code.OK, Flux.from(mongoMgr.getActivityEntrance().find()
                            .skip(query.getOffset())
                            .limit(query.getPageSize())
                            .sort(descending("creation")))
                    .map(it -> it.setIconUrl(settings.getActivityUiUrl() + it.getIconUrl()))
                    .collectList()
                    .block()));
        }
    }

    /**
     * Strips the icon base URL from the incoming icon URL so only the relative part is stored,
     * matching the prefix added by listUi.
     */
    private void calcIconUrl(OperateActivityEntrance entrance) {
        entrance.setIconUrl(entrance.getIconUrl().replace(settings.getActivityUiUrl(), ""));
    }

    /**
     * Upserts an entrance from the body after stripping its icon base URL, without notifying any
     * server.
     */
    public void updateUi(Context ctx) {
        OperateActivityEntrance entrance = ctx.bodyAsClass(OperateActivityEntrance.class);
        calcIconUrl(entrance);
        boolean result = Mono.from(mongoMgr.getActivityEntrance()
                .findOneAndReplace(Filters.eq("_id", entrance.get_id()),
                        entrance,
                        new FindOneAndReplaceOptions()
                                .upsert(true)
                                .returnDocument(ReturnDocument.AFTER)
                )).block() != null;
        ctx.json(Rsp.success(result));
    }

    /**
     * Removes the entrance from Mongo first, then tells the matching servers to drop it.
     */
    public void deleteUi(Context ctx) {
        String id = ctx.pathParam("id");
        OperateActivityEntrance entrance = Mono.from(mongoMgr.getActivityEntrance().findOneAndDelete(Mongo.filterById(id)))
                .block();
        if (entrance == null) {
            ctx.json(Rsp.error("入口不存在"));
        } else {
            String msg = deleteEntrance(entrance);
            // deleteEntrance returns an empty string when every server call succeeded; any other
            // text lists the failures, and the Mongo record is already removed in either case.
            ctx.json("".equals(msg) ? Rsp.success("删除成功") : Rsp.error(msg));
        }
    }

    /**
     * Inserts a new entrance after stripping its icon base URL; servers are not notified here.
     */
    public void saveUi(Context ctx) {
        OperateActivityEntrance entrance = ctx.bodyAsClass(OperateActivityEntrance.class);
        calcIconUrl(entrance);
        BsonValue result = Mono.from(mongoMgr.getActivityEntrance().insertOne(entrance))
                .mapNotNull(InsertOneResult::getInsertedId)
                .blockOptional()
                .orElse(null);
        if (result == null) {
            ctx.json(Rsp.error("存储失败"));
        } else {
            ctx.json(Rsp.success("更新成功"));
        }
    }

    /**
     * Upserts an entrance and then tells the matching servers to reload it by id.
     */
    public void pushChange(Context ctx) {
        OperateActivityEntrance entrance = ctx.bodyAsClass(OperateActivityEntrance.class);
        calcIconUrl(entrance);
        OperateActivityEntrance result = Mono.from(mongoMgr.getActivityEntrance()
                .findOneAndReplace(Filters.eq("_id", entrance.get_id()),
                        entrance,
                        new FindOneAndReplaceOptions()
                                .upsert(true)
                                .returnDocument(ReturnDocument.AFTER)
                )).block();

        // Server errors are only collected when the upsert returned the stored document.
        if (result != null) {
            String msg = updateEntrance(result);
            if (!"".equals(msg)) {
                ctx.json(Rsp.error(msg));
                return;
            }
        }
        ctx.json(Rsp.success("推送成功"));
    }


    /**
     * Lists every activity type as an id and label pair for the client.
     */
    public void getActivityTypes(Context ctx) {
        List<Type> list = new ArrayList<>();
        for (OperateActivityType type : OperateActivityType.values()) {
            list.add(new Type(type.getNumber(), type.getDesc()));
        }
        ctx.json(Rsp.success(list));
    }


    /**
     * Lists every magic reward quality as an id and label pair.
     */
    public void getMagicRewardTypes(Context ctx) {
        List<Type> list = new ArrayList<>();
        for (OperateMagicRewardQuality type : OperateMagicRewardQuality.values()) {
            list.add(new Type(type.getNumber(), type.getDesc()));
        }
        ctx.json(Rsp.success(list));
    }

    @Data
    private static class Type {
        private final int id;
        private final String label;
    }


    /**
     * Sends a deleteEntrance gRPC call carrying the entrance's hex id to warzone servers if the
     * entrance is cross, otherwise to actual servers.
     */
    private String deleteEntrance(OperateActivityEntrance entrance) {
        if (entrance.isCross()) {
            return sendWarzone(entrance, managedChannel -> {
                ActivityHandleResponse response = ActivityGrpc.newBlockingStub(managedChannel)
                        .deleteEntrance(ActivityHandleRequest.newBuilder()
                                .setUniqueId(entrance.get_id().toHexString())
                                .build());
                // Returning null marks success; the server's message marks failure for the
                // collector.
                if (!response.getResult()) {
                    return response.getMsg();
                } else {
                    return null;
                }
            });
        } else {
            // Same call as the cross branch, routed through center channels instead.
            return sendCenter(entrance, managedChannel -> {
                ActivityHandleResponse response = ActivityGrpc.newBlockingStub(managedChannel)
                        .deleteEntrance(ActivityHandleRequest.newBuilder()
                                .setUniqueId(entrance.get_id().toHexString())
                                .build());
                if (!response.getResult()) {
                    return response.getMsg();
                } else {
                    return null;
                }
            });
        }
    }


    /**
     * Sends an updateEntrance gRPC call with only the entrance's hex id, routed the same way as
     * deleteEntrance.
     */
    private String updateEntrance(OperateActivityEntrance entrance) {
        if (entrance.isCross()) {
            return sendWarzone(entrance, managedChannel -> {
                ActivityHandleResponse response = ActivityGrpc.newBlockingStub(managedChannel)
                        .updateEntrance(ActivityHandleRequest.newBuilder()
                                .setUniqueId(entrance.get_id().toHexString())
                                .build());
                if (!response.getResult()) {
                    return response.getMsg();
                } else {
                    return null;
                }
            });
        } else {
            return sendCenter(entrance, managedChannel -> {
                ActivityHandleResponse response = ActivityGrpc.newBlockingStub(managedChannel)
                        .updateEntrance(ActivityHandleRequest.newBuilder()
                                .setUniqueId(entrance.get_id().toHexString())
                                .build());
                if (!response.getResult()) {
                    return response.getMsg();
                } else {
                    return null;
                }
            });
        }

    }


    /**
     * Calls the function on each targeted warzone and concatenates failures into one string, empty
     * when all succeed or no server is targeted.
     */
    private String sendWarzone(OperateActivityEntrance entrance, Function<ManagedChannel, String> consumer) {
        Collection<WarzoneServerInfo> values = serverManager.getWarzones().values();
        StringBuilder sb = new StringBuilder();
        Optional<ManagedChannel> optional;
        String result;
        for (WarzoneServerInfo info : values) {
            // 服务器选项为1时发往全部服务器，否则只发往区间内的服务器
            if (entrance.getServerOption() == 1 || (info.getId() >= entrance.getServerFrom() && info.getId() <= entrance.getServerTo())) {
                // The FORMAL channel is tried first and REVIEW is the fallback.
                optional = warzoneServerManager.getChannelById(ServerVersion.FORMAL, info.getId());
                if (optional.isEmpty()) {
                    optional = warzoneServerManager.getChannelById(ServerVersion.REVIEW, info.getId());
                }
                if (optional.isEmpty()) {
                    // Failure messages are appended with no separator between servers.
                    sb.append("跨服服务器").append(info.getId()).append("无法连接");
                } else {
                    result = consumer.apply(optional.get());
                    if (result != null) {
                        sb.append("跨服服务器").append(info.getId()).append("出现异常:").append(result);
                    }
                }
            }
        }
        return sb.toString();
    }


    /**
     * Same walk as sendWarzone over the actual servers, using the center manager's channels by
     * actual id.
     */
    private String sendCenter(OperateActivityEntrance entrance, Function<ManagedChannel, String> consumer) {
        Collection<ActualServerInfo> values = serverManager.getActualServers().values();
        StringBuilder sb = new StringBuilder();
        Optional<ManagedChannel> optional;
        String result;
        for (ActualServerInfo info : values) {
            // Option 1 targets every actual server; otherwise only ids from serverFrom through
            // serverTo inclusive are called.
            if (entrance.getServerOption() == 1 || (info.getId() >= entrance.getServerFrom() && info.getId() <= entrance.getServerTo())) {
                // The FORMAL channel is preferred, with REVIEW as the fallback.
                optional = centerServerManager.getChannelByActualId(ServerVersion.FORMAL, info.getId());
                if (optional.isEmpty()) {
                    optional = centerServerManager.getChannelByActualId(ServerVersion.REVIEW, info.getId());
                }
                if (optional.isEmpty()) {
                    sb.append("实际服务器").append(info.getId()).append("无法连接");
                } else {
                    result = consumer.apply(optional.get());
                    if (result != null) {
                        sb.append("实际服务器").append(info.getId()).append("出现异常:").append(result);
                    }
                }
            }
        }
        return sb.toString();
    }
}
