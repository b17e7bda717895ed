/*
 * Media adapter that takes its ad container from the delegate it was built with, asking for it
 * with a false flag; all other behaviour is inherited from MediaAdapter.
 */
package com.elravo.adn.kuaishou;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

public class KuaiShouContainerAdapter extends MediaAdapter {

    private static final String logTag = KuaiShouContainerAdapter.class.getSimpleName();

    public KuaiShouContainerAdapter(AdnProduct adnProduct, AdnDelegate adnDelegate, AdRequestTask requestTask) {
        super(adnProduct, adnDelegate, requestTask);
    }

    @Override
    public ViewGroup getAdContainer() {
        return this.adnDelegate.getAdContainer(false);
    }
}
