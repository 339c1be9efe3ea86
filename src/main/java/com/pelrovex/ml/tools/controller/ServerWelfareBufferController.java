/*
 * Manages per-server welfare buffer entries stored as JSON values in etcd, with one key per server
 * and buffer id. Listing reads every key under a server's root prefix and turns each one into a
 * response row. Deleting removes one key and returns the refreshed list. Adding validates the
 * request against the buffer dictionary, refuses an id that already has a key, and writes the
 * value. All three routes build their reply through listBuffers.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.common.dict.BufferOfWelfareDict;
import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.misc.WelfareBufferValue;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.service.IDictAccessor;
import com.pelrovex.ml.misc.Assert;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.server.WelfareBufferData;
import com.pelrovex.operate.json.Json;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.inject.Inject;

import io.etcd.jetcd.KeyValue;
import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerWelfareBufferController implements EndpointGroup {
    private static final Logger log = LoggerFactory.getLogger(ServerWelfareBufferController.class);
    @Inject
    private EtcdMgr etcdMgr;
    @Inject
    private IDictAccessor dictAccessor;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/welfare/buffer", () -> {
            // 查询BUFFER列表
            ApiBuilder.get("/list/{serverId}", this::listServerBuffers);
            // 删除BUFFER
            ApiBuilder.post("/delete/{serverId}/{bufferId}", this::deleteBufferId);
            // 新增BUFFER
            ApiBuilder.post("/add", this::add);
        });
    }

    public void listServerBuffers(Context ctx) {
        // A missing or non-numeric serverId becomes 0, which listBuffers rejects.
        int serverId = ctx.pathParamAsClass("serverId", Integer.class).getOrDefault(0);
        ctx.json(listBuffers(serverId));
    }
    /**
     * Builds the reply shared by list, delete and add. Server id 0 counts as invalid, and an empty
     * prefix read is a success with an empty list, not an error.
     */
    private Rsp listBuffers(int serverId) {
        if (serverId == 0) {
            return Rsp.error();
        }
        List<KeyValue> keyValues = etcdMgr.getPrefixWithDelimiter(Keys.WelfareBuffer.getRootKey(serverId));
        if (keyValues.isEmpty()) {
            return Rsp.success("无数据", Collections.emptyList());
        } else {
            List<WelfareBufferData> welfareBufferDataList = new ArrayList<>();
            for (KeyValue keyValue : keyValues) {
                // The buffer id is not inside the stored value; it is parsed back out of the key.
                // The times and both parameter strings come from the JSON value.
                WelfareBufferValue value = Json.from(keyValue.getValue().toString(StandardCharsets.UTF_8), WelfareBufferValue.class);
                WelfareBufferData welfareBufferData = new WelfareBufferData();
                welfareBufferData.setBufferId(Keys.WelfareBuffer.atBufferId(keyValue.getKey().toString(StandardCharsets.UTF_8)));
                welfareBufferData.setStartTime(value.getStartTime());
                welfareBufferData.setEndTime(value.getEndTime());
                welfareBufferData.setParams(value.getParams());
                welfareBufferData.setViewParams(value.getViewParams());
                welfareBufferDataList.add(welfareBufferData);
            }
            return Rsp.success(welfareBufferDataList);
        }
    }

    public void deleteBufferId(Context ctx) {
        // If either id falls back to 0, the delete is still issued for that key. With serverId 0
        // the reply is then the error from listBuffers.
        int serverId = ctx.pathParamAsClass("serverId", Integer.class).getOrDefault(0);
        int bufferId = ctx.pathParamAsClass("bufferId", Integer.class).getOrDefault(0);
        etcdMgr.delete(Keys.WelfareBuffer.getBufferKey(serverId, bufferId));
        ctx.json(listBuffers(serverId));
    }


    public void add(Context ctx) {
        WelfareBufferData request = ctx.bodyValidator(WelfareBufferData.class)
                .get();

        // With the direct executor the supplier runs on the request thread inside supplyAsync, so
        // the future is already complete when handed to Javalin. Each check returns its error
        // reply instead of throwing.
        ctx.future(CompletableFuture.supplyAsync(() -> {
            // 校验
            if (request.getStartTime() == null) {
                return Rsp.error("未配置开始时间");
            }
            if (request.getEndTime() == null) {
                return Rsp.error("结束时间未配置");
            }
            // 校验buffer是否存在
            BufferOfWelfareDict bufferOfWelfareDict = dictAccessor.getHolder()
                    .getBufferOfWelfare()
                    .get(request.getBufferId());
            // The buffer id must exist in the loaded welfare buffer dictionary, whose entry also
            // gives the expected parameter count.
            if (bufferOfWelfareDict == null) {
                return Rsp.error("尝试配置的BUFFER不存在");
            }
            // 参数是否为空
            if (Assert.isNull(request.getParams())) {
                return Rsp.error("未配置参数");
            }
            // 展示参数是否为空
            if (Assert.isNull(request.getViewParams())) {
                return Rsp.error("未配置展示参数");
            }
            // 校验参数是否满足
            String[] split = request.getParams().split(",");
            // The comma-split count must equal the dictionary's paramSize. With paramSize 3,
            // "10,20,30" passes and "10,20" fails; "10,20," also fails because String.split drops
            // trailing empty strings.
            if (split.length != bufferOfWelfareDict.getParamSize()) {
                return Rsp.error("配置的参数与预期配置项不匹配");
            }
            // 存储的时候查一下,有没有同名的,有的话就不存储了
            String key = Keys.WelfareBuffer.getBufferKey(request.getServerId(), request.getBufferId());
            // A key that already exists, seen as a non-empty byte array, blocks the write, so the
            // old entry must be deleted first.
            if (etcdMgr.getBytes(key).length != 0) {
                return Rsp.error("已经存在相同BUFF,请先将已有BUFF删除");
            }
            WelfareBufferValue value = new WelfareBufferValue()
                    .setStartTime(request.getStartTime())
                    .setEndTime(request.getEndTime())
                    .setParams(request.getParams())
                    .setViewParams(request.getViewParams());
            // The stored JSON holds only the times and parameters, because the server and buffer
            // ids live in the key; the reply is the refreshed list for the request's server.
            etcdMgr.set(key, Json.toBytes(value));
            return listBuffers(request.getServerId());
        }, MoreExecutors.directExecutor()));
    }
}
