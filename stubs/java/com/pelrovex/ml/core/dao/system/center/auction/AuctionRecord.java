// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.auction.AuctionRecord: a finished auction sale.
package com.pelrovex.ml.core.dao.system.center.auction;

import lombok.Data;

@Data
public class AuctionRecord {
    private long guid;
    private long seller;
    private long buyer;
    private int dictId;
    private int count;
    private long price;
    private long timestamp;
}
