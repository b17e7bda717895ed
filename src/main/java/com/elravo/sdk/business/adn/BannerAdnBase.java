/*
 * Banner ad source that exposes each ad as a NativeAdapter. Subclasses either call
 * fetchPriceFromServer for one slot-sized adapter, or call addProductAdapter once per ad. Both
 * paths append the adapter to adapterList and make it the current adAdapter.
 */
package com.elravo.sdk.business.adn;

import android.view.View;

import com.elravo.sdk.business.ad.AdnProduct;
import com.elravo.sdk.business.adn.adapter.NativeAdapter;
import com.elravo.sdk.business.config.server.AdnInfo;
import com.elravo.sdk.business.engine.AdRequestTask;
import com.elravo.sdk.util.StringUtils2;

import java.util.UUID;

import org.json.JSONObject;

public abstract class BannerAdnBase extends BaseAdn implements NativeAdDelegate {
    protected BannerAdnBase(AdnInfo adnInfo, AdRequestTask request) {
        super(adnInfo, request);
    }

    protected void fetchPriceFromServer() {
        AdnProduct product = createBaseAdnProduct();
        // Slot types outside 2 to 4 store -1 for both width and height.
        product.putValue(AdnProduct.KEY_ADN_WIDTH, getBannerWidth(adnConfig));
        product.putValue(AdnProduct.KEY_ADN_HEIGHT, getBannerHeight(adnConfig));

        adAdapter = new NativeAdapter(product, this, adSlot);
        adapterList.add(adAdapter);
        // Receipt is signalled only on this path; addProductAdapter leaves that to the caller.
        this.onAdReceived(true);
    }

    protected void addProductAdapter(int viewType, String id, double price, int width, int height, JSONObject ext, JSONObject origin) {
        AdnProduct product = createBaseAdnProduct();
        // An empty id is replaced with a random UUID so each product still gets an asset id.
        product.putValue(AdnProduct.KEY_ASSET_ID, StringUtils2.isEmpty(id) ? UUID.randomUUID().toString() : id);
        product.putValue(AdnProduct.KEY_PRICE, price);
        product.putValue(AdnProduct.KEY_CREATE_TYPE, viewType);
        product.putValue(AdnProduct.KEY_ADN_WIDTH, width);
        product.putValue(AdnProduct.KEY_ADN_HEIGHT, height);

        product.putValue(AdnProduct.KEY_EXTRA_JSON, ext);
        if (origin!=null ) {
            product.putValue(AdnProduct.KEY_EXTRA_JSON_ORIGIN, origin);
        }

        this.adAdapter = new NativeAdapter(product, this, adSlot);
        adapterList.add(this.adAdapter);
    }

    @Override
    public boolean isReadyForShowImpl() {
        // Ready as soon as either path has assigned an adapter.
        return adAdapter != null;
    }

    @Override
    public void showFromSdk() {
    }

    @Override
    public View adChoiceView() {
        return null;
    }

    /**
     * Slot 2 gives 250, slot 3 gives 50, slot 4 gives 100, and any other slot gives -1. Paired
     * with getBannerWidth, this yields 300x250, 320x50 and 320x100.
     */
    public static int getBannerHeight(AdnInfo adnConfig) {
        if (adnConfig.getSlotType() == 2) {
            return 250;
        } else if(adnConfig.getSlotType() == 3) {
            return 50;
        } else if (adnConfig.getSlotType() == 4) {
            return 100;
        }
        return -1;
    }

    public static int getBannerWidth(AdnInfo adnConfig) {
        if (adnConfig.getSlotType() == 2) {
            return 300;
        } else if(adnConfig.getSlotType() == 3){
            return 320;
        } else if (adnConfig.getSlotType() == 4) {
            return 320;
        }
        return -1;
    }
}
