/*
 * Base class for native-type ad sources, following the same pattern as the video base but wrapping
 * each product in a NativeAdapterImpl. fetchPriceFromServer builds an adapter from a bare product
 * and reports the ad as received at once. createAdapter adds price id, price, bid type and
 * optional JSON before building. Both make the new adapter adAdapter and append it to adapterList.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.NativeAdapterImpl;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.StringUtils2;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 原生类型广告基类
 */
public abstract class NativeAdnBase extends BaseAdn {

    protected NativeAdnBase(AdnInfo adnInfo, AdRequestTask requestInfo) {
        super(adnInfo, requestInfo);
    }

    /**
     * The adapter is listed before onAdReceived(true), so it already exists at that point.
     */
    protected void fetchPriceFromServer() {
        AdnProduct adapterProduct = createBaseAdnProduct();

        adAdapter = new NativeAdapterImpl(adapterProduct, this, adSlot);
        adapterList.add(adAdapter);

        onAdReceived(true);
    }

    /**
     * A missing priceId becomes a random UUID. Repeated calls keep every adapter in adapterList,
     * but only the last one is left in adAdapter.
     */
    protected void createAdapter(String priceId, double price, int bidType, JSONObject bidSecondPriceBeans, JSONObject extraInfo) {
        AdnProduct adapterProduct = createBaseAdnProduct();

        // 110: 价格ID, 105: 价格, 1010: 竞价类型
        adapterProduct.putValue(AdnProduct.KEY_ASSET_ID, StringUtils2.isEmpty(priceId) ? UUID.randomUUID().toString() : priceId);
        adapterProduct.putValue(AdnProduct.KEY_PRICE, price);
        adapterProduct.putValue(1010, bidType);

        // Absent JSON is skipped rather than stored as null.
        if (bidSecondPriceBeans != null) {
            adapterProduct.putValue(1011, bidSecondPriceBeans);
        }

        if (extraInfo != null) {
            adapterProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, extraInfo);
        }

        adAdapter = new NativeAdapterImpl(adapterProduct, this, adSlot);
        adapterList.add(adAdapter);
    }

    public abstract void show();

    public abstract void resume();

    public abstract void pause();

    public abstract void destroy();

}
