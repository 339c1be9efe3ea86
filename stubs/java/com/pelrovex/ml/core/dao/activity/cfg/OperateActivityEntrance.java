// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.activity.cfg.OperateActivityEntrance: an activity entrance (ui icon) shown on a range of servers.
package com.pelrovex.ml.core.dao.activity.cfg;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.bson.types.ObjectId;

@Data
public class OperateActivityEntrance {

    @JsonSerialize(using = ToStringSerializer.class)
    public ObjectId _id;
    private String name;
    private int type;
    private String iconUrl;
    private boolean cross;
    private int serverOption;
    private int serverFrom;
    private int serverTo;
    private long creation;
    private Cfg cfg;

    public OperateActivityEntrance setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    @Data
    public static class Cfg {
        private List<String> activities = new ArrayList<>();

        public List<String> activityIds() {
            return activities;
        }
    }
}
