/*
 * Runs a server-merge plan step by step and stores plan records in a MongoDB collection through
 * the reactive driver. merge marks the plan running, collects process info for the target, stops
 * the target and merged servers, and backs up and merges their databases. It then merges the etcd
 * server data, restarts the target, saves the final state and log, and mails a report. Progress
 * text is gathered through Merge and cleared at the end. Writes are fire-and-forget on the mongo
 * executor, while reads block for their result.
 */
package com.pelrovex.ml.tools.service.impl;

import com.pelrovex.ml.core.etcd.Keys;
import com.pelrovex.ml.core.etcd.info.ActualServerInfo;
import com.pelrovex.ml.core.misc.GameExecutor;
import com.pelrovex.ml.core.mrg.EtcdMgr;
import com.pelrovex.ml.core.mrg.MailMgr;
import com.pelrovex.ml.core.settings.ReporterSettings;
import com.pelrovex.ml.tools.entiry.MergeServerPlan;
import com.pelrovex.ml.tools.merge.Merge;
import com.pelrovex.ml.tools.mgr.AppMongoMgr;
import com.pelrovex.ml.tools.misc.ProcessCommanderInfo;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.merge.MergeServerPlanData;
import com.pelrovex.ml.tools.model.merge.MergeStatus;
import com.pelrovex.ml.tools.service.IMergeService;
import com.pelrovex.ml.tools.utils.MergeTools;
import com.pelrovex.ml.tools.utils.SSHAssistant;
import com.pelrovex.ml.utils.TimeUtils;
import com.pelrovex.operate.json.Json;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.inject.Inject;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.FindOneAndReplaceOptions;
import com.mongodb.client.model.Sorts;
import com.mongodb.client.model.Updates;
import com.mongodb.reactivestreams.client.FindPublisher;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.conversions.Bson;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

/**
 * 合区业务实现
 *
 */
public class MergeServiceImpl implements IMergeService {
    private static final Logger log = LoggerFactory.getLogger(MergeServiceImpl.class);
    @Inject
    private AppMongoMgr appMongoMgr;
    @Inject
    private MergeTools mergeTools;
    @Inject
    private EtcdMgr etcdMgr;
    @Inject
    private MailMgr mailMgr;
    @Inject
    private ReporterSettings reporterSettings;


    @Override
    public void merge(MergeServerPlan plan) {
        // The RUNNING state is written asynchronously, so the stored record may lag behind this
        // call.
        plan.setState(MergeStatus.RUNNING.getValue());
        updatePlan(plan);

        try {
            Stopwatch started = Stopwatch.createStarted();

            log.warn("PLAN [{}]: 存储目标服务器信息", plan.getPlanName());
            Merge.append("获取目标服务器信息");
            // Collected before any server is stopped; the same list drives the restart step at the
            // end.
            List<ProcessCommanderInfo> processCommanderInfos = mergeTools.getProcessCommanderInfo(plan.getActualServerId());

            log.warn("PLAN [{}] 停止所有服务器", plan.getPlanName());
            Merge.append("停止服务器");
            mergeTools.closeAllServer(plan.getActualServerId(), plan.getMergeActualServerIds());

            log.warn("PLAN [{}] 备份数据库", plan.getPlanName());
            Merge.append("备份数据库");
            mergeTools.backUpDB(plan.getActualServerId(), plan.getMergeActualServerIds());

            // The target's server info is read from etcd before the etcd data is merged, and that
            // one object is handed to both merge steps.
            ActualServerInfo targetActualServerInfo = Json.from(etcdMgr.getBytes(Keys.Server.getActualServerKey(plan.getActualServerId())),
                    ActualServerInfo.class);
            log.warn("PLAN [{}] 合并数据库", plan.getPlanName());
            Merge.append("合并数据库");
            mergeTools.mergeDB(targetActualServerInfo, plan.getMergeActualServerIds());

            log.warn("PLAN [{}] 合并ETCD区服数据", plan.getPlanName());
            Merge.append("合并区服配置");
            mergeTools.mergeEtcdData(targetActualServerInfo, plan.getMergeActualServerIds());

            log.warn("PLAN [{}] 启动服务器", plan.getPlanName());
            Merge.append("启动服务器");
            mergeTools.startTargetServer(processCommanderInfos);

            // SUCCESS is set only after every step has returned without throwing.
            plan.setState(MergeStatus.SUCCESS.getValue());

            long useTime = started.elapsed(TimeUnit.SECONDS);
            log.warn("PLAN [{}] 合并完成, 总计耗时{}秒", plan.getPlanName(), useTime);
            Merge.append("合并完成, 用时: " + useTime + "秒");

            // The collected progress text becomes the plan log and the body of the report mail
            // sent to the configured recipients.
            plan.setLog(Merge.end());
            mailMgr.sendAsync("合服结束", MailMgr.toHtml(Merge.end()), reporterSettings.getMail().getRecipients());
        } catch (Exception e) {
            // An exception in any step stops the remaining steps; the log keeps the progress up to
            // that point plus the exception message.
            plan.setState(MergeStatus.FAIL.getValue());
            plan.setLog(Merge.end() + "\n" + e.getMessage());
            log.error("合服异常", e);
            mailMgr.sendAsync("合服异常", MailMgr.toHtml(Merge.end() + "\n" + e.getMessage()), reporterSettings.getMail().getRecipients());
        } catch (OutOfMemoryError e) {
            plan.setState(MergeStatus.FAIL.getValue());
            // The log also records the total, maximum and free heap bytes at the time of the
            // error.
            plan.setLog(Merge.end() + "\n内存溢出: " + e.getMessage() + ", " + Runtime.getRuntime().totalMemory() + ", " +
                    Runtime.getRuntime().maxMemory() + ", " +  Runtime.getRuntime().freeMemory());
            log.error("内存溢出", e);
            mailMgr.sendAsync("合服内存溢出", MailMgr.toHtml(Merge.end() + "\n" + e.getMessage()), reporterSettings.getMail().getRecipients());
        }
        finally {
            // Runs on every outcome, so the final state and log are saved and the progress text is
            // cleared for the next plan.
            updatePlan(plan);
            Merge.reset();
        }
    }

    @Override
    public int maxId() {
        // Sorts ids in descending order and takes one: with ids 3 and 7 stored this returns 7, and
        // with an empty collection it returns 0.
        MergeServerPlan plan = Mono.from(appMongoMgr.getMergeServerPlan().find().sort(Sorts.descending("id"))
                .skip(0).limit(1)).block();
        return plan == null ? 0 : plan.getId();
    }

    @Override
    public void insert(MergeServerPlan plan) {
        // Returns before the insert finishes, and failures are not reported to the caller.
        Mono.from(appMongoMgr.getMergeServerPlan().insertOne(plan))
                .subscribeOn(GameExecutor.mongo()).subscribe();
    }

    @Override
    public void update(int id, int state) {
        Mono.from(appMongoMgr.getMergeServerPlan().updateOne(Filters.eq("id", id), Updates.set("state", state)))
                .subscribeOn(GameExecutor.mongo()).subscribe();
    }

    @Override
    public void updatePlan(MergeServerPlan plan) {
        // Replaces the document with the same id, or inserts it when none exists because of
        // upsert.
        Mono.from(appMongoMgr.getMergeServerPlan().findOneAndReplace(Filters.eq("id", plan.getId()), plan, new FindOneAndReplaceOptions().upsert(true)))
                .subscribeOn(GameExecutor.mongo()).subscribe();
    }

    @Override
    public void delete(int id) {
        Mono.from(appMongoMgr.getMergeServerPlan().deleteOne(Filters.eq("id", id)))
                .subscribeOn(GameExecutor.mongo()).subscribe();
    }

    @Override
    public Table list(MergeServerPlanData request) {
        Bson filter = null;

        if (!Strings.isNullOrEmpty(request.getPlanName())) {
            // This is a regex match, so a name fragment matches any plan whose name contains it.
            filter = Filters.regex("planName", request.getPlanName());
        }

        //有开始时间和结束时间
        if (!Strings.isNullOrEmpty(request.getBeginTime()) && !Strings.isNullOrEmpty(request.getEndTime())) {
            // Applied only when both dates are given. Both bounds are inclusive, and the result is
            // combined with the name filter if there is one.
            Bson timeFilter = Filters.and(Filters.lte("executeTime", LocalDate.parse(request.getEndTime(), TimeUtils.YYYY_MM_DD)),
                    Filters.gte("executeTime",LocalDate.parse(request.getBeginTime(), TimeUtils.YYYY_MM_DD)));
            filter = filter == null ? timeFilter : Filters.and(filter, timeFilter);
        }

        FindPublisher<MergeServerPlan> publisher;
        if (filter != null) {
            publisher = appMongoMgr.getMergeServerPlan().find(filter);
        }
        else {
            publisher = appMongoMgr.getMergeServerPlan().find();
        }

        // Page numbers start at 1: page 3 with size 10 skips 20 documents and returns up to 10.
        List<MergeServerPlan> rows = Flux.from(publisher.skip((request.getPageNum() - 1) * request.getPageSize()).limit(request.getPageSize()))
                .collectList().blockOptional().orElse(Collections.emptyList());
        for (MergeServerPlan row : rows) {
            // Newlines become <br> so the log displays as separate HTML lines, and a null log
            // becomes an empty string.
            row.setLog(Strings.nullToEmpty(row.getLog()).replace("\n", "<br>"));
        }

        // Counts with the same filter so the total matches the paged query; with no filter, every
        // plan is counted.
        long totalCounts = Mono.from(appMongoMgr.getMergeServerPlan().countDocuments(filter == null ? Filters.empty() : filter)).blockOptional().orElse(0L);

        return Table.success(rows, totalCounts);

    }

    @Override
    public Iterable<MergeServerPlan> selectDate() {
        // Returns plans waiting to be executed; iterating blocks while documents arrive.
        return Flux.from(appMongoMgr.getMergeServerPlan().find(Filters.eq("state", MergeStatus.TO_BE_EXECUTED.getValue()))).toIterable();
    }

    @Override
    public MergeServerPlan getPlan(int id) {
        // Blocks for the first plan with this id and returns null if there is none.
        return Flux.from(appMongoMgr.getMergeServerPlan().find(Filters.eq("id", id))).blockFirst();
    }

    public static void main(String[] args) {

        SSHAssistant sshAssistant = SSHAssistant.newAssistant("192.168.199.33", 22);
        var result = sshAssistant.execute("cd /data/mud/-99/center-1 && ./Release.sh");
        System.out.println(result.isSuccess());
        System.out.println(result.getMessage());
    }
}
