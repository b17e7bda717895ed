/*
 * Process-wide singleton that caches loaded ad adapters per slot key. Each slot's list is kept
 * sorted by descending priority, then by descending eCPM. Adding, popping and reading first drop
 * any ad that has expired or is not ready to show. The per-slot lists are plain ArrayLists; they
 * are only touched inside the synchronized methods.
 */
package com.elravo.sdk.business.fetchad;

import com.elravo.sdk.business.adn.adapter.AdnAdapter;
import com.elravo.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {
    private final String TAG = getClass().getSimpleName();

    /**
     * adsBySlot : <slotKey, ads>
     */
    private Map<String, ArrayList<AdnAdapter>> adsBySlot;

    private AdCache() {
        adsBySlot = new ConcurrentHashMap<>();
    }

    public static AdCache getInstance() {
        return AdCacheHolder.INSTANCE;
    }

    public synchronized void addAd(AdnAdapter adn) {
        // The slot comes from the ad's product, not from a caller argument.
        String slotKey = adn.getAdnProduct().getSlotKey();
        ArrayList<AdnAdapter> slotAds = adsBySlot.get(slotKey);
        if (slotAds == null) {
            slotAds = new ArrayList<>();
            adsBySlot.put(slotKey, slotAds);
        } else if (!slotAds.isEmpty()) {
            removeExpiredAds(slotKey);
        }
        // Compared by identity: adding the same adapter again does nothing, but a different
        // adapter with equal fields is still added.
        for (AdnAdapter ad : slotAds) {
            if (ad == adn) {
                return;
            }
        }
        insertSorted(slotKey, adn);
    }

    public synchronized AdnAdapter popAd(String slotKey, String adnName, int adnId) {
        removeExpiredAds(slotKey);

        ArrayList<AdnAdapter> slotAds = adsBySlot.get(slotKey);
        if (slotAds == null || slotAds.isEmpty()) {
            //取广告时缓存为空
            LogUtil.logInfo("Noah-Debug", TAG, "pop ad from cache : not found ad cache or cache is empty, slot = " + slotKey);
            return null;
        }

        Iterator<AdnAdapter> iterator = slotAds.iterator();
        while (iterator.hasNext()) {
            AdnAdapter ad = iterator.next();
            // Takes the first ad in sorted order (the best one) whose info matches all three
            // arguments; null is returned when none matches.
            if (ad.getAdnInfo().getSdkName().equals(slotKey) && ad.getAdnInfo().getPlacementId().equals(adnName) && ad.getAdnInfo().getAdnId() == adnId) {
                iterator.remove();
                return ad;
            }
        }
        return null;
    }

    /**
     * The slot's cached ads that are still valid, best first; the cache keeps them.
     */
    public synchronized List<AdnAdapter> getAds(String slotKey) {
        removeExpiredAds(slotKey);
        ArrayList<AdnAdapter> slotAds = adsBySlot.get(slotKey);
        // Returns a copy, so callers can change it without touching the cache.
        return slotAds == null ? new ArrayList<AdnAdapter>() : new ArrayList<>(slotAds);
    }

    private void insertSorted(String slotKey, AdnAdapter ad) {
        ArrayList<AdnAdapter> slotAds = adsBySlot.get(slotKey);
        if (slotAds == null) {
            LogUtil.logError("Noah-Debug", TAG, "not found ad form huichuan sub cache, slot = " + slotKey);
            return;
        }
        slotAds.add(ad);
        // The whole list is re-sorted on each insert. Example: priorities 3 and 1 put the 3 first;
        // at equal priority, eCPM 2.5 comes before 1.0.
        Collections.sort(slotAds, new Comparator<AdnAdapter>() {
            @Override
            public int compare(AdnAdapter wrapper1, AdnAdapter wrapper2) {
                if (wrapper1.getAdnProduct().getPriority() == wrapper2.getAdnProduct().getPriority()) {
                    return Double.compare(wrapper2.getAdnProduct().getEcpm(), wrapper1.getAdnProduct().getEcpm());
                } else {
                    return wrapper1.getAdnProduct().getPriority() < wrapper2.getAdnProduct().getPriority() ? 1 : -1;
                }
            }
        });
    }

    private void removeExpiredAds(String slotKey) {
        ArrayList<AdnAdapter> slotAds = adsBySlot.get(slotKey);
        if (slotAds == null || slotAds.isEmpty()) {
            //校验广告时缓存为空
            LogUtil.logInfo("Noah-Debug", TAG, "remove expire ad : not found ad cache or cache is empty, slot = " + slotKey);
            return;
        }

        Iterator<AdnAdapter> iterator = slotAds.iterator();
        while (iterator.hasNext()) {
            AdnAdapter ad = iterator.next();
            // Ads that are not ready are removed as well as expired ones, so readers only ever see
            // ads that can be shown.
            if (ad.isAdExpire() || !ad.isReadyForShow()) {
                LogUtil.logInfo("Noah-Debug", TAG, "remove expire ad from huichuan sub cache, slot = " + slotKey + ", adn name = " + ad.getAdnInfo().getAdnName());
                iterator.remove();
            }
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates INSTANCE exactly once.
     */
    static class AdCacheHolder {
        static AdCache INSTANCE = new AdCache();
    }
}
