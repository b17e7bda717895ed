/*
 * Connects one ad network product to the shared MediaAdapter flow: the constructor passes
 * everything to the base class, and the container is obtained from the adapter delegate.
 */
package com.elravo.adn.tencent;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

public class TencentAdapter extends MediaAdapter {

    private static final String TAG = TencentAdapter.class.getSimpleName();

    public TencentAdapter(AdnProduct product, AdnDelegate adnDelegate, AdRequestTask adTask) {
        super(product, adnDelegate, adTask);
    }

    @Override
    public ViewGroup getAdContainer() {
        // Asks the delegate with false; what that flag selects is decided inside the delegate.
        return mediaAdapterDelegate.getAdContainer(false);
    }
}
