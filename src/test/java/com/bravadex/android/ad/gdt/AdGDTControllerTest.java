package com.bravadex.android.ad.gdt;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.IRewardVideoAd;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.AdRewardListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A rewarded video through the GDT source needs an activity to play in: from any other context it
 * is not requested, and the reward listener hears nothing. (The video played through to its reward
 * is ReaderAdJobTest's gift video; GDT with no ad, RewardAdManagerTest's last source.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdGDTControllerTest {

    private final List<String> events = new ArrayList<>();
    private SlotInfo slot;

    @Before
    public void setUp() {
        new AdGDTSDK().init(RuntimeEnvironment.getApplication(),
                new AdExtraConfig.Builder().appId("1101").appName("Norveza").build());
        slot = new SlotInfo.Builder().codeId("reward-slot").build();
    }

    @Test
    public void rewardVideoNeedsAnActivity() {
        new AdGDTController().showRewardAd(RuntimeEnvironment.getApplication(), slot, new RecordingListener(), "u2");
        ShadowLooper.idleMainLooper();

        assertTrue(events.isEmpty());
    }

    private class RecordingListener implements AdRewardListener {
        @Override
        public void onAdLoad(IRewardVideoAd ad) {
            events.add("load");
        }

        @Override
        public void onAdShow(View view, IRewardVideoAd ad) {
            events.add("show");
        }

        @Override
        public void onAdClicked(View view, IRewardVideoAd ad) {
            events.add("click");
        }

        @Override
        public void onAdClosed(IRewardVideoAd ad) {
            events.add("close");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onSkippedVideo() {
            events.add("skip");
        }

        @Override
        public void onRewardVerify(boolean verify, float amount, String rewardName) {
            events.add("reward");
        }

        @Override
        public void notifyRewardByClient() {
            events.add("client-reward");
        }

        @Override
        public void onError(int code, String message) {
            events.add("error:" + message);
        }

        @Override
        public void onShowDownloadConfirmDialog(Activity activity, AdApkInfo apkInfo, AdApkDownloadConfirmController controller) {
            events.add("confirm");
        }

        @Override
        public void onDownloadStatusChanged(int newStatus) {
            events.add("download");
        }
    }
}
