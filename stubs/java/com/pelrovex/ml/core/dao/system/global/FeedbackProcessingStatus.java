// Stand-in for the maker's shared library enum com.pelrovex.ml.core.dao.system.global.FeedbackProcessingStatus: whether a report or feedback is handled.
package com.pelrovex.ml.core.dao.system.global;

public enum FeedbackProcessingStatus {
    PENDING,
    PROCESSED
}
