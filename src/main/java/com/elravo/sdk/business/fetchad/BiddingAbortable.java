package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.AdnProduct;

import java.util.List;
import java.util.Queue;

/**
 * The node that runs a BiddingNode: orders its bidders and hears when it is done.
 */
public interface BiddingAbortable {

    Queue<AdnProduct> sortBidders(List<AdnProduct> bidders);

    void onFinished();
}
