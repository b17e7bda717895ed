/*
 * Plugs KaiJia into the host MediaAdapter base: the constructor passes its arguments straight to
 * the base, and the ad container is whatever the AdnDelegate returns when asked with false.
 */
package com.elravo.adn.kaijia;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

public class KaiJiaAdapter extends MediaAdapter {

    private static final String TAG = KaiJiaAdapter.class.getSimpleName();

    public KaiJiaAdapter(AdnProduct adnProduct, AdnDelegate adnDelegate, AdRequestTask adRequestTask) {
        super(adnProduct, adnDelegate, adRequestTask);
    }

    @Override
    public ViewGroup getAdContainer() {
        return adnDelegate.getAdContainer(false);
    }
}
