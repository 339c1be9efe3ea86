// Stand-in for the maker's shared library class com.pelrovex.ml.core.mrg.EtcdGuidMrg: unique ids from a counter in etcd (compare-and-set).
package com.pelrovex.ml.core.mrg;

import com.google.inject.Inject;
import com.pelrovex.ml.core.etcd.Keys;

import io.etcd.jetcd.ByteSequence;
import io.etcd.jetcd.KeyValue;
import io.etcd.jetcd.op.Cmp;
import io.etcd.jetcd.op.CmpTarget;
import io.etcd.jetcd.op.Op;
import io.etcd.jetcd.options.PutOption;

import java.util.List;

public class EtcdGuidMrg implements GuidMrg {
    @Inject
    private EtcdMgr etcdMgr;

    @Override
    public long nextGuid() {
        ByteSequence key = EtcdMgr.bs(Keys.getGuidKey());
        while (true) {
            List<KeyValue> kvs = EtcdMgr.await(etcdMgr.kv().get(key)).getKvs();
            long current = kvs.isEmpty() ? 0 : Long.parseLong(kvs.get(0).getValue().toString());
            long modRevision = kvs.isEmpty() ? 0 : kvs.get(0).getModRevision();
            long next = current + 1;
            boolean ok = EtcdMgr.await(etcdMgr.kv().txn()
                    .If(new Cmp(key, Cmp.Op.EQUAL, CmpTarget.modRevision(modRevision)))
                    .Then(Op.put(key, EtcdMgr.bs(Long.toString(next)), PutOption.DEFAULT))
                    .commit()).isSucceeded();
            if (ok) {
                return next;
            }
        }
    }
}
