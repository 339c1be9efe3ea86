/*
 * Serves uploaded images over HTTP. After injection, init resolves the configured upload directory
 * and creates it if it is absent. GET /resource/view/{name} then reads the named file from that
 * directory and returns its bytes as a PNG attachment.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.tools.AppSettings;
import com.google.inject.Inject;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.ContentType;
import io.javalin.http.Context;
import io.javalin.http.HttpCode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourcesTestController implements EndpointGroup {
    private static final Logger log = LoggerFactory.getLogger(ResourcesTestController.class);
    @Inject
    private AppSettings settings;
    /**
     * 上传图片路径
     */
    private Path targetImagePath;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/resource", () -> ApiBuilder.get("/view/{name}", this::loadImage));
    }

    @PostConstruct
    void init() {
        // This runs after injection because settings is only set by then, and loadImage relies on
        // targetImagePath being assigned here.
        this.targetImagePath = createDir(Path.of(settings.getResource().getUploadImagePath()));
    }

    private Path createDir(Path path) {
        // If creating the directory fails, the exception is only printed and the path is still
        // returned, so later lookups find no file and answer 404.
        if (Files.notExists(path)) {
            try {
                Files.createDirectories(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public void loadImage(Context ctx) {
        String name = ctx.pathParam("name");
        // Resolving and then normalizing collapses "." and ".." segments. The check below reads a
        // file only when the result still lies under the normalized upload directory and exists;
        // any other name gets 404.
        Path file = targetImagePath.resolve(name).normalize();
        // 只允许访问上传目录内的文件
        if (file.startsWith(targetImagePath.normalize()) && Files.exists(file)) {
            try {
                byte[] bytes = Files.readAllBytes(file);
                ctx.contentType(ContentType.IMAGE_PNG)
                        .header("Content-Disposition", "attachment; filename=" + name)
                        .result(bytes);
            } catch (IOException ignored) {
                // A read failure after the existence check is also reported as 404 rather than as
                // a server error.
                ctx.status(HttpCode.NOT_FOUND);
            }
        } else {
            ctx.status(HttpCode.NOT_FOUND);
        }
    }
}
