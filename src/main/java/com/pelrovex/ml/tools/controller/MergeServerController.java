/*
 * Serves the /proxy/merge endpoints that create, list, delete and launch server-merge plans. Each
 * change goes to two places: the stored plan through IMergeService and the in-memory plan set held
 * by MergerServerMgr. add stores a new plan in TO_BE_EXECUTED state and hands it to the manager.
 * exec re-submits an existing plan with its execute time set to now. delete removes the plan from
 * the manager and then from storage.
 */
package com.pelrovex.ml.tools.controller;

import com.pelrovex.ml.tools.entiry.MergeServerPlan;
import com.pelrovex.ml.tools.mgr.MergerServerMgr;
import com.pelrovex.ml.tools.misc.Rsp;
import com.pelrovex.ml.tools.model.merge.MergeServerPlanData;
import com.pelrovex.ml.tools.model.merge.MergeStatus;
import com.pelrovex.ml.tools.service.IMergeService;
import com.google.inject.Inject;

import io.javalin.apibuilder.ApiBuilder;
import io.javalin.apibuilder.EndpointGroup;
import io.javalin.http.Context;

import java.time.LocalDateTime;

public class MergeServerController implements EndpointGroup {

    @Inject
    private IMergeService mergeService;
    @Inject
    private MergerServerMgr serverMgr;

    @Override
    public void addEndpoints() {
        ApiBuilder.path("/proxy/merge", () -> {
            ApiBuilder.get("/exec/{id}", this::exec);
            ApiBuilder.post("/add", this::add);
            ApiBuilder.post("/delete", this::delete);
            ApiBuilder.post("/list", this::list);
        });
    }

    public void exec(Context ctx) {
        // When the path id yields no value it falls back to 0. A plan not found for the id gives a
        // generic error.
        Integer id = ctx.pathParamAsClass("id", Integer.class).getOrDefault(0);
        MergeServerPlan mergeServerPlan = mergeService.getPlan(id);
        if (null == mergeServerPlan) {
            ctx.json(Rsp.error());
            return;
        }
        // Only plans still in TO_BE_EXECUTED state can be launched; any other state is refused.
        if (mergeServerPlan.getState() != MergeStatus.TO_BE_EXECUTED.getValue()) {
            ctx.json(Rsp.error("此状态无法执行"));
            return;
        }
        // The execute time is moved to now and saved before the plan goes to the manager, so
        // storage and manager hold the same time.
        mergeServerPlan.setExecuteTime(LocalDateTime.now());
        mergeService.updatePlan(mergeServerPlan);
        this.serverMgr.addPlan(mergeServerPlan);
        ctx.json(Rsp.success("提交成功,请等待执行"));
    }

    /**
     * Synchronized so that two concurrent adds on this controller cannot read the same maxId and
     * build two plans with one id. With a stored maximum of 7, the new plan gets 8.
     */
    public synchronized void add(Context ctx) {
        MergeServerPlanData req = ctx.bodyAsClass(MergeServerPlanData.class);
        int id = this.mergeService.maxId() + 1;

        MergeServerPlan mergeServerPlan = new MergeServerPlan();
        mergeServerPlan.setId(id);
        mergeServerPlan.setPlanName(req.getPlanName());
        mergeServerPlan.setActualServerId(req.getTargetActualServerId());
        mergeServerPlan.getMergeActualServerIds().addAll(req.getMergeActualServerIds());
        mergeServerPlan.setState(MergeStatus.TO_BE_EXECUTED.getValue());
        mergeServerPlan.setExecuteTime(req.getExecTime());
        mergeServerPlan.setCreateTime(LocalDateTime.now());
        this.serverMgr.addPlan(mergeServerPlan);

        this.mergeService.insert(mergeServerPlan);
        ctx.json(Rsp.success());
    }

    public void delete(Context ctx) {
        MergeServerPlanData req = ctx.bodyAsClass(MergeServerPlanData.class);
        this.serverMgr.deletePlan(req.getId());
        this.mergeService.delete(req.getId());
        ctx.json(Rsp.success());
    }

    public void list(Context ctx) {
        MergeServerPlanData req = ctx.bodyAsClass(MergeServerPlanData.class);
        ctx.json(this.mergeService.list(req));
    }
}
