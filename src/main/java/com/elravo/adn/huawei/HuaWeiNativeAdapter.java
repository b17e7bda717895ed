/*
 * Wraps the AdnProduct that HuaWeiNativeAdn builds and hands the ad container request to its media
 * adapter delegate, always passing false for full screen.
 */
package com.elravo.adn.huawei;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.engine.AdRequestTask;

public class HuaWeiNativeAdapter extends MediaAdapter {

    private static final String TAG = "HuaWeiNativeAdapter";

    public HuaWeiNativeAdapter(AdnProduct adnProduct, AdnDelegate adnDelegate, AdRequestTask adSlot) {
        super(adnProduct, adnDelegate, adSlot);
    }

    @Override
    public ViewGroup getAdContainer() {
        return mediaAdapterDelegate.getAdContainer(false);
    }
}
