/*
 * Base class for splash ad sources. Here fetchPriceFromServer creates no adapter and only returns
 * the slot timeout. Adapters come from createAdapterProduct, which stores bid, image, flag and
 * countdown data in an AdnProduct and wraps it in a SplashAdapter. It makes that adapter
 * adAdapter, appends it to adapterList and returns the product. The top-view methods are
 * do-nothing defaults: no top view, and show or close have no effect unless a subclass overrides
 * them.
 */
package com.elravo.sdk.business.adn;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.SplashAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.common.glide.ImageLoadOptions;
import com.elravo.sdk.util.StringUtils2;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 开屏原生类型广告基类
 */
public abstract class SplashAdnBase extends BaseAdn {

    protected SplashAdnBase(AdnInfo adnInfo, AdRequestTask requestInfo) {
        super(adnInfo, requestInfo);
    }

    protected int fetchPriceFromServer() {
        return adSlot.getTimeout();
    }

    /**
     * Delegates with isLocal false, ecpmType -1 and no ImageLoadOptions, and discards the product
     * that comes back.
     */
    protected void createAdapterWithBitmap(String priceId, double price, int bidType, Bitmap bitmap, JSONObject bidSecondPriceBeans, JSONObject extraInfo, boolean hasImageInGlide, long countDownTime) {
        createAdapterProduct(priceId, price, bidType, bidSecondPriceBeans, extraInfo, bitmap, false, -1, hasImageInGlide, countDownTime, null);
    }

    /**
     * The flag, bitmap and load-option entries are stored even when null or default, so those keys
     * are always present. The two JSON entries and the countdown are stored only conditionally.
     */
    protected AdnProduct createAdapterProduct(String priceId, double price, int bidType, JSONObject bidSecondPriceBeans, JSONObject extraInfo, Bitmap bitmap, boolean isLocal, int ecpmType, boolean hasImageInGlide, long countDownTime, ImageLoadOptions imageLoadOptions) {
        AdnProduct adapterProduct = createBaseAdnProduct();

        adapterProduct.putValue(AdnProduct.KEY_ASSET_ID, StringUtils2.isEmpty(priceId) ? UUID.randomUUID().toString() : priceId);
        adapterProduct.putValue(AdnProduct.KEY_PRICE, price);
        adapterProduct.putValue(1010, bidType);
        // The boolean is stored as an int, 1 for true and 0 for false.
        adapterProduct.putValue(1014, isLocal ? 1 : 0);
        adapterProduct.putValue(1015, ecpmType);
        adapterProduct.putValue(AdnProduct.KEY_AD_LOGO, bitmap);
        adapterProduct.putValue(1027, hasImageInGlide);
        adapterProduct.putValue(1025, imageLoadOptions);

        if (bidSecondPriceBeans != null) {
            adapterProduct.putValue(1011, bidSecondPriceBeans);
        }

        if (extraInfo != null) {
            adapterProduct.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, extraInfo);
        }

        // Only a positive countdown is kept: 5000 is stored as the auto-close delay, while 0 or -1
        // leave that key unset.
        if (countDownTime > 0) {
            adapterProduct.putValue(AdnProduct.KEY_AUTO_CLOSE_DELAY, countDownTime);
        }

        adAdapter = new SplashAdapter(adapterProduct, this, adSlot);
        adapterList.add(adAdapter);
        return adapterProduct;
    }

    public abstract void show(ViewGroup container);

    public void closeTopViewAd() {
    }

    public abstract void destroy();

    public void showTopViewAd(ViewGroup container) {
    }

    public boolean hasTopViewAd() {
        return false;
    }

}
