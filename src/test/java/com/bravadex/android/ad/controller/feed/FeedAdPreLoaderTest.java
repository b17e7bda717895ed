package com.bravadex.android.ad.controller.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.gdt.AdGDTSDK;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.RtbAdPreloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The feed preload's frequency rule: a slot at its daily exposure cap is not requested again. */
@RunWith(RobolectricTestRunner.class)
public class FeedAdPreLoaderTest {

    private final List<String> events = new ArrayList<>();

    private AdAggregationParam gdtSlot(String slotId) {
        AdAggregationParam param = new AdAggregationParam();
        param.setAdSourceKey(5);
        param.setSlotInfo(new SlotInfo.Builder().codeId(slotId).setExposureLimit(2).build());
        return param;
    }

    private void preload(Activity activity, AdAggregationParam param) {
        FeedAdPreLoader preLoader = new FeedAdPreLoader(activity);
        preLoader.setPreloadListener(new Recorder());
        ArrayList<AdAggregationParam> list = new ArrayList<>();
        list.add(param);
        preLoader.setPreloadAdData(list);
        preLoader.loadAds();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSlotUnderItsCapLoadsAndOneAtItsCapFailsWithoutARequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdGDTSDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());

        preload(activity, gdtSlot("feed-open"));
        assertEquals("[request, result]", events.toString());

        events.clear();
        FeedAdExposureTimesHelper.Companion.onAdExposure(activity, "feed-capped", 2);
        FeedAdExposureTimesHelper.Companion.onAdExposure(activity, "feed-capped", 2);
        preload(activity, gdtSlot("feed-capped"));
        assertEquals("[error:-10006]", events.toString());
    }

    private class Recorder implements RtbAdPreloadListener {
        @Override
        public void onConsumed(AdAggregationParam param, INativeAd ad) {
        }

        @Override
        public void onExpired(AdAggregationParam param, INativeAd ad) {
        }

        @Override
        public void onError(AdAggregationParam param, int code, String message) {
            events.add("error:" + code);
        }

        @Override
        public void notifyStartShowAd(AdAggregationParam param, INativeAd ad) {
        }

        @Override
        public void onResult(AdAggregationParam param, INativeAd ad) {
            events.add("result");
        }

        @Override
        public void onAdExposureFailed(int code, String msg) {
        }

        @Override
        public void onAdRequest(AdAggregationParam param) {
            events.add("request");
        }

        @Override
        public void onAdShow(AdAggregationParam param, View bindView, INativeAd data) {
        }

        @Override
        public void onAdClicked(AdAggregationParam param, View clickView, INativeAd data) {
        }

        @Override
        public void onAdClosed(AdAggregationParam param, INativeAd data) {
        }

        @Override
        public void onError(AdAggregationParam param, int code, String message, boolean isLast) {
            events.add("error:" + code);
        }

        @Override
        public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller) {
        }

        @Override
        public void onDownloadStatusChanged(int status) {
        }
    }
}
