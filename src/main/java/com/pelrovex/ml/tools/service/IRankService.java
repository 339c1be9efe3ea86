/*
 * Declares a ranking query that returns table rows for a request against a given server version.
 */
package com.pelrovex.ml.tools.service;

import com.pelrovex.ml.core.etcd.online.ServerVersion;
import com.pelrovex.ml.tools.misc.Table;
import com.pelrovex.ml.tools.model.rank.RankInfoData;

/**
 * 排行榜服务.
 *
 */
public interface IRankService {
    Table list(RankInfoData req, ServerVersion version);
}
