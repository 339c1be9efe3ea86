// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.status.ActivityStatusOfAddUpRecharge: a player's progress in the add-up recharge activity.
package com.pelrovex.ml.core.dao.activity.status;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ActivityStatusOfAddUpRecharge extends ActivityStatus {
    private int addUpRechargeDays;
    private List<Integer> receiveDays = new ArrayList<>();
}
