// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.gameobjectdata.PlayerData: a player (role) stored in a centre database.
package com.pelrovex.ml.core.dao.gameobjectdata;

import com.pelrovex.ml.core.dao.activity.status.ActivityStatus;
import com.pelrovex.ml.core.dao.user.mail.Mail;
import com.pelrovex.ml.core.dao.user.props.Props;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class PlayerData {
    private long guid;
    private long userId;
    private int logicServerId;
    private String name;
    private int level;
    private long exp;
    private long combatPower;
    private boolean seal;
    private boolean sealChat;
    private long logoutTimestamp;
    private Map<Integer, Long> currency = new HashMap<>();
    private Backpack backpack = new Backpack();
    private Privilege privilege = new Privilege();
    private Statistic statistic = new Statistic();
    private Map<Integer, ActivityStatus> normalActivities = new HashMap<>();
    private List<Mail> mails = new ArrayList<>();

    @Data
    public static class Backpack {
        /** stacked props by table id */
        private Map<Integer, Props> allBindProps = new HashMap<>();
        private Map<Integer, Props> allUnbindProps = new HashMap<>();
        /** single props by guid */
        private Map<Long, Props> allEquipProps = new HashMap<>();
        private Map<Long, Props> limitedTimeProps = new HashMap<>();
    }

    @Data
    public static class Privilege {
        private long firstRechargeTimestamp;
        private List<Integer> allRechargeProductIds = new ArrayList<>();
    }

    @Data
    public static class Statistic {
        /** statistic id (101: recharge) to value */
        private Map<Integer, Long> statistics = new HashMap<>();
    }
}
