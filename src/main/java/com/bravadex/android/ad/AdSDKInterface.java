package com.bravadex.android.ad;

import android.content.Context;

import com.bravadex.android.ad.controller.IAdController;
import com.bravadex.android.ad.data.AdConfig;

/**
 * One ad source of the aggregation layer (own API, GDT, Pangolin): set up with the app's config,
 * and naming the controller that loads and shows its ads.
 */
public interface AdSDKInterface {

    void init(Context context, AdConfig adConfig);

    void setAdConfig(AdConfig adConfig);

    void setAdSourceKey(int key);

    void requestPermissionIfNecessary(Context context);

    Class<? extends IAdController> getAdControllerClass();
}
