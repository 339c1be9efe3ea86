// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityBase: an activity stored in the global activity collection.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import lombok.Data;

import org.bson.types.ObjectId;

@Data
public class OperateActivityBase {

    @JsonSerialize(using = ToStringSerializer.class)
    public ObjectId _id;
    private String name;
    private int type;
    private long from;
    private long to;
    private long creation;
    private String fileName;
    private String fileHash;
    private OperateActivityCfg cfg;
}
