/*
 * Keeps pending merge-server plans in memory and runs each once its execute time has passed.
 * onWorldStart loads them from the merge service, and addPlan and deletePlan edit the map. tick,
 * throttled to once per ten seconds, drops plans no longer awaiting execution and hands due ones
 * to the merge service before removing them.
 */
package com.pelrovex.ml.tools.mgr;

import com.pelrovex.ml.core.lifecycle.ILifecycle;
import com.pelrovex.ml.tools.entiry.MergeServerPlan;
import com.pelrovex.ml.tools.model.merge.MergeStatus;
import com.pelrovex.ml.tools.service.IMergeService;
import com.pelrovex.ml.utils.TimeUtils;
import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MergerServerMgr implements ILifecycle.Startup, ILifecycle.Tick {


    private static final Logger log = LoggerFactory.getLogger(MergerServerMgr.class);

    /**
     * Keyed by plan id, so re-adding an id replaces the old plan, and tick can remove entries
     * while iterating.
     */
    private final ConcurrentHashMap<Integer, MergeServerPlan> plans = new ConcurrentHashMap<>();

    private long refreshTime = 0L;

    @Inject
    private IMergeService mergeService;

    public void onWorldStart() {
        mergeService.selectDate()
                .forEach(it -> {
                    plans.put(it.getId(), it);
                });


    }

    public void tick(long currentTimeMillis) {
        // Because refreshTime starts at zero, the first tick runs; after a pass at 20000 ms, a
        // tick at 25000 returns early and one at 30000 proceeds.
        long duration = currentTimeMillis - this.refreshTime;

        if (duration < 10 * 1000) {
            return;
        }


        for (MergeServerPlan plan : plans.values()) {

            if (plan.getState() != MergeStatus.TO_BE_EXECUTED.getValue()) {
                plans.remove(plan.getId());
                continue;
            }

            // The execute time is read using TimeUtils' fixed offset before comparing with epoch
            // millis.
            long executeTime = plan.getExecuteTime().toInstant(TimeUtils.ZONE_OFFSET).toEpochMilli();

            if (executeTime > currentTimeMillis) {
                continue;
            }

            mergeService.merge(plan);
            // 下次不再处理
            plans.remove(plan.getId());


        }
        // Updated only after a full pass, so early returns never push the next run back.
        refreshTime = currentTimeMillis;
    }


    public void addPlan(MergeServerPlan plan) {

        plans.put(plan.getId(), plan);

    }

    public void deletePlan(int id) {

        plans.remove(id);
    }
}
