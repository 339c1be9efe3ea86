// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.status.ActivityStatus: a player's progress in an activity (subclassed per activity type).
package com.pelrovex.ml.core.dao.activity.status;

import lombok.Data;

@Data
public class ActivityStatus {
    private int activityId;
}
