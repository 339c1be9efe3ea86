/*
 * Serves three hot-update routes for config packages kept in object storage. Listing returns the
 * bare file names under the current app's hot resource folder. Upload reads the zip and unzips it,
 * then reloads the injected dictionary accessor from its entries as a check, and finally stores
 * the raw bytes under a timestamped name. Publishing fetches a stored package by name and repeats
 * the same unzip-and-reload check. Only after that check passes does it write the package path to
 * an etcd key.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.core.MinioUrls;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.misc.App;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.mrg.MinioMrg;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.misc.Judge;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.HotUpdateData;
import com.pelrovex.ml.tools.utils.ExcelMgr;
import com.pelrovex.ml.utils.ZipUtils;
import com.google.common.io.Files;
import com.google.inject.Inject;
import com.google.protobuf.ByteString;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;
import io.javalin.http.UploadedFile;

import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerHotController implements EndpointGroup {

    private static final Logger log = LoggerFactory.getLogger(ServerHotController.class);

    @Inject
    private MinioMrg minioMrg;

    @Inject
    private EtcdMgr etcdMgr;

    @Inject
    private IDictAccessor dictAccessor;
    @Override
    public void addEndpoints() {
        // All three routes are POST under the /proxy/hot prefix and are registered when Javalin
        // calls addEndpoints on this group.
        ApiBuilder.path("/proxy/hot", () -> {
            // 获取热更新包列表
            ApiBuilder.post("/packages", this::packages);

            // 上传热更新包
            ApiBuilder.post("/upload", this::upload);

            // 发布热更新包！
            ApiBuilder.post("/signal", this::signal);

        });
    }

    // 获取热更新包列表
    public void packages(Context ctx) {
        // Each stored object path is cut to the text after its last slash, so "root/hot/a.zip"
        // yields "a.zip". A path with no slash becomes an empty string, and the returned list is
        // unmodifiable.
        ctx.json(Rsp.success(minioMrg.listFiles(
                MinioUrls.getBucket(),
                MinioUrls.getHotResourceRootUrl(App.current())
        ).stream()
         .map(it -> StringUtils.substringAfterLast(it, "/"))
         .collect(Collectors.toUnmodifiableList())));
    }

    // 上传热更新包
    public void upload(Context ctx) {
        String appId = ctx.header("appId");
        // The target app comes from the appId header, not from the current app. A missing header
        // stops here, while a non-numeric value throws from parseInt and lands in the catch below.
        if (appId == null) {
            ctx.json(Rsp.error());
            return;
        }
        try {
            App app = App.of(Integer.parseInt(appId));
            UploadedFile file = ctx.uploadedFile("file");
            if (file == null) {
                ctx.json(Rsp.error());
                return;
            }

            byte[] bytes;
            // The whole upload is buffered in memory because the same bytes are both unzipped for
            // the check and stored unchanged.
            try (InputStream content = file.getContent()) {
                bytes = content.readAllBytes();
            }
            // 1. 解压文件，测试下能否加载进来
            Map<String, byte[]> unzip = ZipUtils.unzip(bytes);

            // 2. 测试是否报错
            if (!dictAccessor.reload(unzip::get)) {
                // reload looks entries up by name through the unzipped map, so an absent entry
                // reaches it as null. A false result rejects the package and nothing is stored.
                ctx.json(Rsp.error("配置文件解析失败,请检查版本是否正确"));
                return;
            }
            // This runs only after reload succeeds and hands ExcelMgr the accessor just reloaded
            // from the uploaded package, so uploading already affects this process before any
            // publish.
            ExcelMgr.setup(dictAccessor);

            // 3. 存储
            String newFilename = Files.getNameWithoutExtension(file.getFilename()) + "-" + LocalDateTime.now()
                                                                                                        .format(DateTimeFormatter.ofPattern(
                                                                                                                "yyyyMMddHHmmss")) + "." + Files.getFileExtension(
                    file.getFilename());
            // The stored name gets a second-resolution timestamp before the extension, so
            // "cfg.zip" becomes "cfg-<yyyyMMddHHmmss>.zip" and uploads of one file made in
            // different seconds land under different keys.
            minioMrg.set(MinioUrls.getBucket(), MinioUrls.getHotResourceUrl(app, newFilename), bytes);

            ctx.json(Rsp.success());
        } catch (Exception e) {
            log.error("上传热更新包时出现异常:", e);
            ctx.json(Rsp.error("出现异常"));
        }
    }

    // 发布热更新包！
    public void signal(Context ctx) {
        HotUpdateData request = ctx.bodyAsClass(HotUpdateData.class);
        // The name from the body is checked before it is joined into a storage path, so it cannot
        // point outside the hot resource folder.
        if (!isPackageName(request.getName())) {
            ctx.json(Rsp.error("未找到要发布的热更新包"));
            return;
        }
        // 尝试加载该压缩包
        String path = MinioUrls.getHotResourceUrl(App.current(), request.getName());
        // The path is built for App.current(), so only packages in the current app's folder can be
        // published; an empty lookup result means no such object.
        Judge<byte[]> judge = minioMrg.get(MinioUrls.getBucket(), path);
        if (judge.isEmpty()) {
            ctx.json(Rsp.error("未找到要发布的热更新包"));
            return;
        }
        try {
            Map<String, byte[]> files = ZipUtils.unzip(judge.get());
            if (!dictAccessor.reload(files::get)) {
                ctx.json(Rsp.error("加载失败,请检查版本是否正确"));
                return;
            }
            // Reload and setup run before the etcd write, so a package that fails to load here is
            // never announced. The key receives the full storage path as UTF-8 bytes, not the
            // short name.
            ExcelMgr.setup(dictAccessor);

            // 通过etcd下达指令
            etcdMgr.set(Keys.getAppExcelHotUpdateKey(), ByteString.copyFromUtf8(path));
            ctx.json(Rsp.success());
        } catch (Exception e) {
            log.error("发布热更新包时出现异常:", e);
            ctx.json(Rsp.error("读取热更新包时出现异常"));
        }

    }

    // 热更新包名只能是热更新目录下的文件名
    private static boolean isPackageName(String name) {
        // For example, "a.zip" passes, while "../a.zip" and "dir\\a.zip" fail on their separators.
        // "." and ".." fail as directory references, and null or empty input fails first.
        return StringUtils.isNotEmpty(name)
                && !StringUtils.containsAny(name, '/', '\\')
                && !".".equals(name)
                && !"..".equals(name);
    }
}
