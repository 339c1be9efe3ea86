/*
 * Declares running a server-merge plan and the storage operations on plan records: next-id lookup,
 * insert, state or full update, paged listing, deletion, and lookup of pending or single plans.
 */
package com.pelrovex.ml.tools.service;

import com.pelrovex.ml.tools.entiry.MergeServerPlan;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.merge.MergeServerPlanData;

/**
 * 合区服务
 *
 */
public interface IMergeService {
    void merge(MergeServerPlan plan);

    int maxId();
    void insert(MergeServerPlan plan);
    void update(int id, int state);
    void updatePlan(MergeServerPlan plan);
    Table list(MergeServerPlanData request);

    void delete(int id);
    Iterable<MergeServerPlan> selectDate();
    MergeServerPlan getPlan(int id);
}
