/*
 * Manages uploaded image files in one directory on disk, set by AppSettings and created in init.
 * Uploads are written under names built from the original name and a content hash. list and search
 * return file names from that directory. loadImage and delete act on one named file, after
 * isInImageDir checks that the name cannot reach outside the directory.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.misc.Assert;
import com.pelrovex.ml.tools.AppSettings;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.activity.ResourcesQuery;
import com.google.common.collect.ImmutableList;
import com.google.common.hash.Hashing;
import com.google.inject.Inject;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.ContentType;
import io.javalin.http.Context;
import io.javalin.http.HttpCode;
import io.javalin.http.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 资源相关
 */
public class ResourceController implements EndpointGroup {

    private static final Logger log = LoggerFactory.getLogger(ResourceController.class);
    @Inject
    private AppSettings settings;
    /**
     * Set once by init and read by every handler; it stays null until init has run.
     */
    private Path targetImagePath;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/resources", () -> {
            ApiBuilder.post("/list", this::images);
            ApiBuilder.get("/search/{name}", this::search);
            ApiBuilder.get("/delete/{name}", this::delete);
            ApiBuilder.get("/image/{name}", this::loadImage);
            ApiBuilder.post("/upload", this::uploadImage);
        });
    }

    @PostConstruct
    void init() {
        // Needs settings injected first, since the path comes from the resource settings.
        targetImagePath = createDir(Path.of(settings.getResource().getUploadImagePath()));
    }

    private Path createDir(Path path) {
        if (Files.notExists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                // A failed create is only printed and the path is still returned. Later listing
                // calls then fail with an IOException and answer with an error.
                e.printStackTrace();
            }
        }
        return path;
    }

    // 只允许访问图片目录内的文件
    private boolean isInImageDir(String name) {
        Path dir = targetImagePath.toAbsolutePath().normalize();
        Path file = dir.resolve(name).normalize();
        // Normalising after resolve removes '..' parts, so a name like '../a.png' lands outside
        // dir and is refused. A name of '.' resolves to dir itself and is refused by the equals
        // check.
        return file.startsWith(dir) && !file.equals(dir);
    }

    public void images(Context ctx) {
        ResourcesQuery query = ctx.bodyAsClass(ResourcesQuery.class);
        try (Stream<Path> files = Files.list(targetImagePath)) {
            List<String> resources = files.map(path -> path.getFileName().toString()).collect(Collectors.toList());
            // When the query carries a name, only file names containing it as a substring are
            // kept.
            if (Assert.isNotNull(query.getName())) {
                resources = resources.stream().filter(s -> s.contains(query.getName())).collect(Collectors.toList());
            }
            ctx.json(Rsp.success(resources));
        } catch (IOException e) {
            log.error("获取资源列表时出现异常", e);
            ctx.json(Rsp.error("获取失败"));
        }
    }

    public void search(Context ctx) {
        String name = ctx.pathParam("name");
        // Same substring match as images, but the text comes from the path and is always applied.
        try (Stream<Path> files = Files.list(targetImagePath)) {
            List<String> resources = files
                    .map(path -> path.getFileName().toString())
                    .filter(filename -> filename.contains(name))
                    .collect(Collectors.toList());
            ctx.json(Rsp.success(resources));
        } catch (IOException e) {
            log.error("获取资源列表时出现异常", e);
            ctx.json(Rsp.error("获取失败"));
        }
    }

    /**
     * Each uploaded part named file is written on its own. A part that fails to write adds
     * 'failure' at its place, so the results line up with the uploads in order.
     */
    public void uploadImage(Context ctx) throws IOException {
        List<UploadedFile> files = ctx.uploadedFiles("file");
        ImmutableList.Builder<String> builder = ImmutableList.builder();
        for (UploadedFile file : files) {
            try {
                String filename = writeFile(targetImagePath, file);
                builder.add("/resource/image/" + filename);
            } catch (IOException ex) {
                builder.add("failure");
            }
        }
        ctx.json(Rsp.success(builder.build()));
    }

    public void loadImage(Context ctx) {
        String name = ctx.pathParam("name");
        if (isInImageDir(name) && Files.exists(targetImagePath.resolve(name))) {
            try {
                byte[] bytes = Files.readAllBytes(targetImagePath.resolve(name));
                // Every file is served with a PNG content type and as an attachment under its
                // requested name.
                ctx.contentType(ContentType.IMAGE_PNG).status(HttpCode.OK)
                        .header("Content-Disposition", "attachment; filename=" + name)
                        .result(bytes);
            } catch (IOException ignored) {
                ctx.status(HttpCode.NOT_FOUND);
            }
        } else {
            ctx.status(HttpCode.NOT_FOUND);
        }
    }

    private String writeFile(Path target, UploadedFile uploaded) throws IOException {
        byte[] bytes;
        try (InputStream body = uploaded.getContent()) {
            bytes = body.readAllBytes();
        }
        String originName = uploaded.getFilename();
        // SipHash-2-4 over the content makes the stored name depend on the bytes. Uploading
        // logo.png gives logo-<hash>.png, and the same bytes under the same name map to one file.
        String hash = Hashing.sipHash24().hashBytes(bytes).toString();
        String name = com.google.common.io.Files.getNameWithoutExtension(originName);
        String extension = com.google.common.io.Files.getFileExtension(originName);
        // CREATE together with TRUNCATE_EXISTING writes a new file or fully overwrites an existing
        // file of that name.
        Files.write(target.resolve(name + "-" + hash + "." + extension), bytes, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
        return name + "-" + hash + "." + extension;
    }

    public void delete(Context ctx) {
        String name = ctx.pathParam("name");
        File file = new File(targetImagePath.resolve(name).toString());
        // Deletion happens only when the name passes isInImageDir and the file exists; anything
        // else is reported as not found.
        if (isInImageDir(name) && file.exists()) {
            file.delete();
            ctx.json(Rsp.success("删除成功"));
        } else {
            ctx.json(Rsp.error("未找到文件"));
        }
    }
}
