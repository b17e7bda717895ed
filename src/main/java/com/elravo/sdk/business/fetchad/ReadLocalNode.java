/*
 * Node that loads ad network products without any bidding. fetch creates a product for each config
 * through AdnCreator and loads it with this node as listener. It passes -1 as node type and
 * reports -1 as fetch type.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.AdnCreator;
import com.elravo.sdk.business.adn.AdnProduct;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.Logger3;

import java.util.List;

/**
 * 仅读取本地对象
 */
public class ReadLocalNode extends FetchAdNode {

    public ReadLocalNode(AdRequestTask engine, FetchAdDispatcher dispatcher, List<AdnInfo> adnConfigs) {
        super(-1, engine, dispatcher, adnConfigs);
    }

    @Override
    public int getFetchType() {
        return -1;
    }

    @Override
    public void fetch() {
        for (AdnInfo info : adnConfigs) {
            if (info == null) {
                continue;
            }
            AdnProduct adn = AdnCreator.createAdn(info, adTask);
            if (adn == null) {
                Logger3.debug("ReadLocalNode", "create adn failed or adn isSingleInstanceAdnAndAdnInUse");
                // The first failed creation ends fetch, so later configs are not loaded; null
                // configs are only skipped.
                return;
            }
            adn.loadAd(this);
        }
    }
}
