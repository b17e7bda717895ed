/*
 * Reads an ad's price defensively, returning 0 when the ad is null or when getPrice throws
 * anything.
 */
package com.norveza.controller.ad.common.utils;

import com.norveza.controller.ad.common.model.AdInfo2;

public class AdPriceUtils {
    public static int getAdPrice(AdInfo2 adInfo2) {
        int price = 0;
        if (adInfo2 != null) {
            try {
                price = adInfo2.getPrice();
            } catch (Throwable ignore) {

            }
        }
        return price;
    }
}
