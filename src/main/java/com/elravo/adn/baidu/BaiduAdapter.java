/*
 * Adapter for the Baidu ad network that relies on the MediaAdapter base for construction and
 * behaviour, and overrides only how the ad container is obtained.
 */
package com.elravo.adn.baidu;

import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.MediaAdapter;
import com.elravo.sdk.business.adn.AdnDelegate;
import com.elravo.sdk.business.engine.AdRequestTask;

public class BaiduAdapter extends MediaAdapter {
    private static final String TAG = BaiduAdapter.class.getSimpleName();

    public BaiduAdapter(AdnProduct adnProduct, AdnDelegate adnDelegate, AdRequestTask task) {
        super(adnProduct, adnDelegate, task);
    }

    /**
     * Delegates to the inherited mediaAdapterDelegate and always passes false.
     */
    @Override
    public ViewGroup getAdContainer() {
        return this.mediaAdapterDelegate.getAdContainer(false);
    }

}
