/*
 * Copies auction item documents from each source into the target unchanged.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.auction.AuctionItem;

public class AuctionItemMerger extends DirectMerger<AuctionItem> {
}
