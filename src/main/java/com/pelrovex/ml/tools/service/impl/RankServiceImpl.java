package com.pelrovex.ml.tools.service.impl;

import com.pelrovex.ml.common.lc.grpc.GMTGrpc;
import com.pelrovex.ml.common.lc.grpc.QueryRankRequest;
import com.pelrovex.ml.common.lc.grpc.QueryRankResponse;
import com.pelrovex.ml.common.proto.p_any;
import com.pelrovex.ml.common.proto.p_rank_object_combatPower;
import com.pelrovex.ml.common.proto.p_rank_object_level;
import com.pelrovex.ml.common.proto.p_rank_object_netherTower;
import com.pelrovex.ml.core.etcd.info.LogicServerInfo;
import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.core.misc.Code;
import com.pelrovex.ml.core.protobuf.Any;
import com.pelrovex.ml.core.server.CenterServerManager;
import com.pelrovex.ml.core.server.EtcdServerManager;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.rank.RankInfoData;
import com.pelrovex.ml.tools.service.IRankService;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import io.grpc.ManagedChannel;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * 排行榜服务实现
 *
 */
public class RankServiceImpl implements IRankService {

    @Inject
    private EtcdServerManager serverManager;
    @Inject
    private CenterServerManager centerServerManager;

    /**
     * Returns PARAM_INVALID for an unknown server id, and INTERNAL_ERROR when the server has no
     * channel for this version. Otherwise it asks that server for one ranking type.
     */
    @Override
    public Table list(RankInfoData req, ServerVersion version) {
        //检查目标服务器是否存在
        Optional<LogicServerInfo> optional = serverManager.findLogicServer(req.getServerId());
        if (optional.isEmpty()) {
            return Table.of(Code.PARAM_INVALID.errcode(), Code.PARAM_INVALID.message());
        }
        Optional<ManagedChannel> channel = centerServerManager.getChannelByLogicId(version, req.getServerId());

        if (channel.isEmpty()) {
            return Table.of(Code.INTERNAL_ERROR.errcode(), "服务器未开启");
        }

        //查询排行
        QueryRankResponse response = GMTGrpc.newBlockingStub(channel.get())
                .queryRanks(QueryRankRequest.newBuilder().setType(req.getRankingType()).build());

        // Each entry is parsed as p_any and unpacked to its concrete rank message. Entries that
        // fail to parse are dropped, so a bad entry shortens the list instead of failing the
        // request.
        List<MessageLite> ranks = response.getRanksList().stream().map(it -> {
            try {
                return p_any.parseFrom(it);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return null;
            }
        })
                .filter(Objects::nonNull)
                .map(Any::unpack)
                .collect(Collectors.toList());

        // Level, combat power and nether tower messages fill the same four fields. A message of
        // any other type still yields a row, with every field left unset.
        List<RankInfoData> rows = ranks.stream().map(it -> {
                    RankInfoData info = new RankInfoData();
                    if (it instanceof p_rank_object_level level) {
                        info.setPlayerId(String.valueOf(level.getUser()));
                        info.setPlayerName(level.getName());
                        info.setAllianceName(level.getGuild());
                        info.setRankingValue(String.valueOf(level.getLevel()));
                    }
                    else if (it instanceof p_rank_object_combatPower combatPower) {
                        info.setPlayerId(String.valueOf(combatPower.getUser()));
                        info.setPlayerName(combatPower.getName());
                        info.setAllianceName(combatPower.getGuild());
                        info.setRankingValue(String.valueOf(combatPower.getLevel()));
                    }
                    else if (it instanceof p_rank_object_netherTower netherTower) {
                        info.setPlayerId(String.valueOf(netherTower.getUser()));
                        info.setPlayerName(netherTower.getName());
                        info.setAllianceName(netherTower.getGuild());
                        info.setRankingValue(String.valueOf(netherTower.getLevel()));
                    }
                    return info;
                })
                .collect(Collectors.toList());

        // Rows keep the order in which the server returned them.
        return Table.of(Code.OK.errcode(), Code.OK.message(), rows);
    }
}
