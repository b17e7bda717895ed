package com.elravo.app;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.business.cache.IAdCacheStrategy;
import com.elravo.sdk.business.engine.EngineContext;
import com.elravo.sdk.business.fetchad.AdCache;

import java.util.List;

/**
 * The app's cache strategy: the ads that the fetch nodes left in AdCache.
 */
public class NoahAdCacheStrategy implements IAdCacheStrategy {

    private final EngineContext mEngineContext;

    public NoahAdCacheStrategy(EngineContext engineContext) {
        mEngineContext = engineContext;
    }

    @Override
    public boolean hasCache(String slotKey) {
        return !getCachedAdapters(slotKey).isEmpty();
    }

    @Override
    public List<AdnAdapter> getCachedAdapters(String slotKey) {
        return AdCache.getInstance().getAds(slotKey);
    }
}
