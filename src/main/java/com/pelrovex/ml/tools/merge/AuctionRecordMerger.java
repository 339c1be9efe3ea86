/*
 * Copies auction record documents from each source into the target unchanged.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.auction.AuctionRecord;

public class AuctionRecordMerger extends DirectMerger<AuctionRecord> {
}
