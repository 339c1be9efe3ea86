// Stand-in for the maker's shared library class com.pelrovex.ml.core.mrg.EtcdMgr: blocking key/value access to etcd over jetcd.
package com.pelrovex.ml.core.mrg;

import com.google.inject.Inject;
import com.google.protobuf.ByteString;
import com.pelrovex.ml.core.settings.EtcdSettings;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.Client;
import io.etcd.jetcd.KV;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.options.GetOption;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class EtcdMgr {
    private final Client client;

    @Inject
    public EtcdMgr(EtcdSettings settings) {
        // grpc's own dns resolver: jetcd 0.7.7's resolvers break on grpc 1.68.1 (listener called outside its context)
        String endpoint = settings.getEndpoints().get(0).replaceFirst("^\\w+://", "");
        this.client = Client.builder().target("dns:///" + endpoint).build();
    }

    public KV kv() {
        return client.getKVClient();
    }

    public static ByteSequence bs(String s) {
        return ByteSequence.from(s, StandardCharsets.UTF_8);
    }

    public static <T> T await(CompletableFuture<T> future) {
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("etcd: " + e.getMessage(), e);
        }
    }

    /** The value of key, or an empty array when the key is missing. */
    public byte[] getBytes(String key) {
        List<KeyValue> kvs = await(kv().get(bs(key))).getKvs();
        return kvs.isEmpty() ? new byte[0] : kvs.get(0).getValue().getBytes();
    }

    /** Every entry under key + "/". */
    public List<KeyValue> getPrefixWithDelimiter(String key) {
        String prefix = key.endsWith("/") ? key : key + "/";
        return await(kv().get(bs(prefix), GetOption.builder().isPrefix(true).build())).getKvs();
    }

    public void set(String key, byte[] value) {
        await(kv().put(bs(key), ByteSequence.from(value)));
    }

    public void set(String key, ByteString value) {
        set(key, value.toByteArray());
    }

    public void delete(String key) {
        await(kv().delete(bs(key)));
    }
}
