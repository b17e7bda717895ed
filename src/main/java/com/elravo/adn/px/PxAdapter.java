/*
 * Adapts one ad product to MediaAdapter by reusing its constructor and returning the container
 * that the shared media adapter delegate supplies.
 */
package com.elravo.adn.px;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

public class PxAdapter extends MediaAdapter {
    private static final String logTag = PxAdapter.class.getSimpleName();

    public PxAdapter(AdnProduct adnProduct, AdnDelegate adnDelegate, AdRequestTask adRequestTask) {
        super(adnProduct, adnDelegate, adRequestTask);
    }

    @Override
    public ViewGroup getAdContainer() {
        // The false flag goes straight to the delegate, which decides which container it returns.
        return mediaAdapterDelegate.getAdContainer(false);
    }
}
