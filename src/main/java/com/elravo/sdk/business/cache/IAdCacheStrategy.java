package com.elravo.sdk.business.cache;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;

import java.util.List;

/**
 * What the engine has cached for a slot.
 */
public interface IAdCacheStrategy {

    boolean hasCache(String slotKey);

    List<AdnAdapter> getCachedAdapters(String slotKey);
}
