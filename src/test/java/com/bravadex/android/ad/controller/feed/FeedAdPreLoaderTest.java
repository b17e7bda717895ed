package com.bravadex.android.ad.controller.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.bravadex.android.ad.api.AdAPISDK;
import com.bravadex.android.ad.data.AdAggregationParam;
import com.bravadex.android.ad.data.AdApkInfo;
import com.bravadex.android.ad.data.AdExtraConfig;
import com.bravadex.android.ad.data.SlotInfo;
import com.bravadex.android.ad.export.INativeAd;
import com.bravadex.android.ad.gdt.AdGDTSDK;
import com.bravadex.android.ad.listener.AdApkDownloadConfirmController;
import com.bravadex.android.ad.listener.RtbAdPreloadListener;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.ad.business.request.AdDetailRequest;
import com.norveza.analytics.TrackerManager;
import com.norveza.launch.Launcher;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.reader.ad.NativeAdDataWrapper;
import com.norveza.y4.operation.BookOperationInfo;
import com.norveza.y4.operation.ad.ReadAdHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.NorvezaServer;

/**
 * The feed preload's rules. Frequency: a slot at its daily exposure cap is not requested again.
 * Bidding (the reader's in-page slot with two preloaded sources, ReadAdHelper): the higher cached bid
 * is served from the cache and its source refilled; the lower one stays cached, losing one round per
 * page, until its bidding times are used up and it is replaced by a fresh load.
 */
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

    @Test
    public void theHigherCachedBidServesThePageAndTheLowerIsKeptForItsBiddingRounds() throws Exception {
        NorvezaServer.startShared();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdExtraConfig config = new AdExtraConfig.Builder().appId("1101").appName("Norveza").build();
        new AdGDTSDK().init(activity, config);
        new AdAPISDK().init(activity, config);
        TrackerManager.getInstance().init(); // the analytics the app starts once its protocol is agreed
        // the middle slot as the read page's ad answer gives it, with two preloaded sources: GDT's feed
        // (its stand-in bids an ECPM of 0) and the own ad server's (its ad content's price, 80)
        BookOperationInfo middle = BookOperationInfo.createBookOperationInfo("", "", "1002",
                AdDetailRequest.parseAdInfo(new JSONObject("{\"resourceId\": 701, \"deliveryId\": 70102,"
                        + " \"adSource\": 5, \"thirdAdCode\": \"gdt-feed\", \"startTime\": 1577836800, \"endTime\": 4102444800,"
                        + " \"extInfo\": {\"showInterval\": 3}, \"adStrategy\": {\"priceRangeConfig\": ["
                        + "{\"adSource\": 5, \"thirdAdCode\": \"gdt-feed\", \"biddingTimes\": 2},"
                        + " {\"adSource\": 3, \"thirdAdCode\": \"own-feed\", \"biddingTimes\": 2}]}}")), 0, false);
        BookAppendExtInfo page = new BookAppendExtInfo();
        page.setId(middle.getOperationId());
        page.setType(1);
        page.setBreakPage(true);
        page.setGap(3);
        page.setAppendType(1);
        page.setAppendSubType(0);
        ReadAdHelper helper = new ReadAdHelper(activity, null);
        helper.setBookOperations(Collections.singletonList(middle), Collections.singletonMap(middle.getUniqueId(), page));
        int own = hits("feed_ad_preload_request_succ_ad_exist", "own-feed");
        int gdt = hits("feed_ad_preload_request_succ_ad_exist", "gdt-feed");
        helper.loadAllPreloads();
        awaitHits("feed_ad_preload_request_succ_ad_exist", "own-feed", own + 1);
        awaitHits("feed_ad_preload_request_succ_ad_exist", "gdt-feed", gdt + 1);

        // first page: the own ad's 80 wins from the cache; its source is loaded again, GDT's is kept
        assertEquals("限时免费读", pageAd(helper, middle, page, 1).getTitle());
        JSONObject served = Launcher.lastAnalyticsHit("feed_ad_request_succ_ad_exist");
        assertEquals("own-feed", served.getString("ad_code"));
        assertEquals("80.0", served.getString("ad_price"));
        assertEquals("1", served.getString("is_cached"));
        awaitHits("feed_ad_preload_request_succ_ad_exist", "own-feed", own + 2);
        assertEquals(gdt + 1, hits("feed_ad_preload_request_succ_ad_exist", "gdt-feed"));

        // second page: the refilled own ad wins again; GDT's second lost round uses up its bidding
        // times, so it is dropped and loaded afresh
        assertEquals("限时免费读", pageAd(helper, middle, page, 2).getTitle());
        assertEquals("1", Launcher.lastAnalyticsHit("feed_ad_request_succ_ad_exist").getString("is_cached"));
        awaitHits("feed_ad_preload_request_succ_ad_exist", "gdt-feed", gdt + 2);
        helper.onDestroy();
    }

    /** Asks the helper for the ad of the chapter's page and waits for it to be bound (30 s at most). */
    private static NativeAdDataWrapper pageAd(ReadAdHelper helper, BookOperationInfo operation,
                                              BookAppendExtInfo page, int chapter) throws Exception {
        AtomicReference<NativeAdDataWrapper> bound = new AtomicReference<>();
        helper.requestAd(MarkInfo.forPage(chapter, 3, 0), page, operation, (info, ad) -> bound.set(ad));
        for (int i = 0; i < 600 && bound.get() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(bound.get());
        return bound.get();
    }

    private static void awaitHits(String action, String adCode, int count) throws Exception {
        for (int i = 0; i < 600 && hits(action, adCode) < count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, hits(action, adCode));
    }

    /** How many of the analytics SDK's hits are of the action for the ad code. */
    private static int hits(String action, String adCode) throws Exception {
        int count = 0;
        for (JSONObject hit : Launcher.analyticsHits(action)) {
            if (adCode.equals(hit.optString("ad_code"))) {
                count++;
            }
        }
        return count;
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
