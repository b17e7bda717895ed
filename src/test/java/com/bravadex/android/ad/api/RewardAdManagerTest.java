package com.bravadex.android.ad.api;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.IRewardVideoAd;
import com.bravadex.android.ad.gdt.AdGDTSDK;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AggregateAdRewardListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A rewarded video goes down its list of sources: a source the app does not ship fails and hands
 * on to the next, GDT, whose SDK has no ad; only the last failure is final.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardAdManagerTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void eachSourceFailsInTurnAndOnlyTheLastIsFinal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdGDTSDK().init(activity, new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        LinkedList<AdAggregationParam> sources = new LinkedList<>();
        sources.add(source(99, "unknown-slot"));
        sources.add(source(5, "gdt-slot"));

        System.setProperty("norveza.ads.fill", "none");
        try {
            new RewardAdManager().showRewardVideo(activity, sources, new RecordingListener());
            ShadowLooper.idleMainLooper();
        } finally {
            System.clearProperty("norveza.ads.fill");
        }

        assertEquals(2, events.size());
        assertEquals("error:unknown-slot:false", events.get(0));
        assertEquals("error:gdt-slot:true", events.get(1));
    }

    private static AdAggregationParam source(int key, String slotId) {
        AdAggregationParam param = new AdAggregationParam();
        param.setAdSourceKey(key);
        param.setSlotInfo(new SlotInfo.Builder().codeId(slotId).build());
        return param;
    }

    private class RecordingListener implements AggregateAdRewardListener {
        @Override
        public void onError(AdAggregationParam param, int code, String msg, boolean last) {
            events.add("error:" + param.getSlotInfo().getSlotId() + ":" + last);
        }

        @Override
        public void onAdLoad(AdAggregationParam param, IRewardVideoAd ad) {
            events.add("load");
        }

        @Override
        public void onAdShow(AdAggregationParam param, View view, IRewardVideoAd ad) {
            events.add("show");
        }

        @Override
        public void onAdClicked(AdAggregationParam param, View view, IRewardVideoAd ad) {
            events.add("click");
        }

        @Override
        public void onAdClosed(AdAggregationParam param, IRewardVideoAd ad) {
            events.add("close");
        }

        @Override
        public void onRewardVerify(AdAggregationParam param, boolean verify, float amount, String transId) {
            events.add("reward");
        }

        @Override
        public void onRewardByClient(AdAggregationParam param, boolean verify) {
            events.add("client-reward");
        }

        @Override
        public void onVideoComplete(AdAggregationParam param) {
        }

        @Override
        public void onSkippedVideo(AdAggregationParam param) {
        }

        @Override
        public void onAdRequest(AdAggregationParam param) {
        }

        @Override
        public void onDownloadStatusChanged(int status) {
        }

        @Override
        public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller) {
        }
    }
}
