/*
 * Turns a list of price-range configs into aggregation params, one per config in input order, each
 * carrying the source key and a SlotInfo built from that config.
 */
package com.norveza.ad.business.slot;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.ad.business.bean.PriceRangeConfig;
import com.norveza.support.global.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class AdAggregationUtil {

    public static ArrayList<AdAggregationParam> buildAggregationParams(List<PriceRangeConfig> rangeConfigList) {
        // A null list gives null rather than an empty list, while an empty list gives an empty
        // list.
        if (rangeConfigList == null) {
            return null;
        }
        ArrayList<AdAggregationParam> list = new ArrayList<>();
        for (PriceRangeConfig rangeConfig : rangeConfigList) {
            AdAggregationParam param = new AdAggregationParam();
            param.setAdSourceKey(rangeConfig.getAdSource());
            // Cache expiry is given in seconds and multiplied by 1000L, so 30 becomes 30000 ms and
            // the long math cannot overflow int. The image size is the full screen width by 200 dp
            // converted to pixels.
            param.setSlotInfo(new SlotInfo.Builder()
                    .setExposureLimit(rangeConfig.getExposureLimit())
                    .requestSuccessLimit(rangeConfig.getMaxRequestTimes())
                    .codeId(rangeConfig.getThirdAdCode())
                    .setRtbRate(rangeConfig.getCodePriceRate())
                    .cacheExpireMillisecond(rangeConfig.getCacheExpire() * 1000L)
                    .biddingTimes(rangeConfig.getBiddingTimes())
                    .setImgWidth(AppContextHolder.getApplication().getResources().getDisplayMetrics().widthPixels)
                    .setImgHeight(DisplayUtils.dip2px(AppContextHolder.getApplication(),200))
                    .build());
            list.add(param);
        }
        return list;
    }
}
