// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.global.Feedback: a player's feedback, and how it was processed.
package com.pelrovex.ml.core.dao.system.global;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

import org.bson.types.ObjectId;

@Data
public class Feedback {
    @JsonSerialize(using = ToStringSerializer.class)
    public ObjectId _id;
    private int server;
    private long userId;
    private String content;
    private long timestamp;
    private FeedbackProcessingStatus status;
    private String principal;
    private String processingBody;
}
