// Stand-in for the maker's shared library class com.pelrovex.ml.core.dao.system.center.auction.AuctionItem: an item on sale in the auction house.
package com.pelrovex.ml.core.dao.system.center.auction;

import com.pelrovex.ml.core.dao.user.props.Props;

import lombok.Data;

@Data
public class AuctionItem {
    private long guid;
    private long seller;
    private Props props;
    private long price;
    private long expiration;
}
