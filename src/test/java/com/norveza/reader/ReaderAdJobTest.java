package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.adversdk.webview.BrowserActivity;
import com.bravadex.android.ad.controller.rtb.RtbAdPreLoader;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.norveza.browser.jsapi.business.RewardVideoBridgeJobTest;
import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.view.feed.FeedVideoView;
import com.norveza.controller.player.view.VideoView;
import com.norveza.launch.Launcher;
import com.norveza.member.home.MemberHomeActivity;
import com.norveza.reader.ad.FeedAdPageView;
import com.norveza.reader.timingact.TimingTask;
import com.norveza.reader.timingact.TimingTaskHandler;
import com.norveza.router.SchemeConfig;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.login.PhoneLoginActivity;
import com.norveza.y4.operation.ReadOperationImpl;
import com.norveza.y4.operation.ad.ReadAdHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import server.NorvezaServer;
import server.ServerData;

/**
 * The reader's ads from the start, on an online book. Job 4: the reader asks the server for the read
 * page's ads, and the bottom slot's network ad (its GDT source, the stand-in's placeholder ad) shows in
 * the banner with the network's name. Job 3 from the reader: the reading gift (the server's gift
 * resource) arrives after its seconds of reading, a tap draws it from the server, and the prize
 * dialog's video plays through the reward helper to the reward toast. The banner's 免广告 opens the
 * member page. The reader's job 10, the reading reward: the gold coin shows once the server's reading
 * task state has come, and a guest's tap on it opens the sign-in page. Job 4's in-page ad: the page's
 * middle slot (every 3 pages) puts the network's feed ad on a page of its own after the long second
 * chapter's third page, and its show is reported to the analytics SDK; once the server gives ad-free
 * time, the reopened book turns from that page straight to the next chapter. Job 5: the slot's two
 * preloaded sources bid, and the higher (the own ad server's) is served from the cache; the chapter's next ad
 * page shows it, the own ad's video, which plays at a tap. Last, a sign-in made on that sign-in page while the
 * reader is open: back in the reader, it reloads the book for the user and stays, and its page turns at a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdJobTest {

    @Test
    public void bannerShowsTheSlotsAdAndTheGiftsVideoGivesItsReward() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = SchemeConfig.pageUrlPrefix + "read?biz=" + Uri.encode("{\"bookId\":\"1002\",\"bookName\":\"第七颗卫星\"}");
        start.openReader(() -> start.launcher.step("url:" + url));

        String screen = start.launcher.step("until:优量汇广告");
        assertTrue(screen, screen.contains("Placeholder ad") && screen.contains("优量汇广告") && screen.contains("免广告"));

        // job 5: the middle slot's two sources are preloaded (GDT's feed, its stand-in bidding 0, and the
        // own ad server's, at its price 80) beside GDT's live code (50). While the book opened, the reader
        // asked for its next in-page ad before the preloads came. Once that answer is in, both sources are
        // cached and no ad request is open, the next request (made when an ad page takes the waiting ad,
        // or for the page itself) serves the own ad from the cache.
        NorvezaReaderPresenter presenter = ReaderStart.presenter();
        assertTrue(ReaderStart.await(() -> Launcher.analyticsHits("feed_ad_request_succ_ad_exist").size() == 1
                && adsSettled(presenter) ? true : null));

        PageTurnJobTest.putAwayMenu(start);
        // the cover, the first chapter's page, then the second chapter's three pages, then the ad's page
        Reader reader = ReaderStart.reader();
        for (int page = 0; page < 3; page++) {
            turnTo(reader, 1, page);
            assertTrue(ReaderStart.text(reader).length() > 0);
        }
        turnTo(reader, 1, 3);
        assertEquals(null, reader.getSentenceList());
        String ad = adPage(reader);
        JSONObject shown = null;
        for (int i = 0; i < 100 && shown == null; i++) { // the ad SDK reports the show once bound
            start.launcher.step("wait:1");
            shown = Launcher.lastAnalyticsHit("page_read_feed_ad_real_expo");
        }
        assertEquals("701", shown.getString("place_id"));
        // the page shows the ad whose show is reported: the first answer's (GDT's live ad, or the own ad
        // when the preloads came first) or the own ad served for the page
        assertTrue(ad, shown.getString("ad_code").equals("own-feed") ? ad.contains("限时免费读") && ad.contains("汇川广告")
                : shown.getString("ad_code").equals("gdt-feed") && ad.contains("Placeholder ad") && ad.contains("优量汇广告"));
        assertTrue(ReaderStart.await(() -> Launcher.analyticsHits("feed_ad_request_succ_ad_exist").size() == 2 ? true : null));
        JSONObject bid = Launcher.analyticsHits("feed_ad_request_succ_ad_exist").get(1);
        assertEquals("own-feed", bid.getString("ad_code"));
        assertEquals("80.0", bid.getString("ad_price"));
        assertEquals("1", bid.getString("is_cached"));
        // the ad so served, the own ad with its video, waits for the chapter's next ad page: on the page before
        // the ad, 设置's A+ lays the chapter out again from there, its ad page just before it. That page shows the
        // own ad's video: its cover (the own ad's image) and, the device being off Wi-Fi, the start button; tapped,
        // the device's player (the host's part) plays the video the server serves there, and the cover goes
        RewardVideoBridgeJobTest.playsWhatIsServed();
        turn(reader, true);
        SettingsMenuJobTest.menu(start);
        start.launcher.step("click:设置");
        start.launcher.step("click:A+");
        start.launcher.step("back");
        turn(reader, true);
        ad = adPage(reader);
        assertTrue(ad, ad.contains("限时免费读"));
        View video = (View) adPageView((View) reader.getReadView()).findViewById(R.id.video_view).getParent();
        ImageView cover = video.findViewById(R.id.cover);
        assertTrue(video instanceof FeedVideoView && ReaderStart.await(cover::getDrawable) != null && cover.isShown());
        Launcher.tap(video.findViewById(R.id.start_btn));
        start.launcher.step("wait:1");
        assertTrue(((VideoView) video.findViewById(R.id.video_view)).isPlaying());
        assertFalse(cover.isShown());
        // the card's text and its 查看详情 lie below the video's container, at their size; 查看详情 tapped opens the
        // own ad's page, as a tap on the ad does
        View card = adPageView((View) reader.getReadView());
        Rect media = rect(card.findViewById(com.norveza.controller.main.R.id.append_element_view_ll));
        TextView desc = card.findViewById(com.norveza.controller.main.R.id.tv_desc);
        TextView button = card.findViewById(com.norveza.controller.main.R.id.tv_bottom_btn);
        for (TextView text : new TextView[] {desc, button}) {
            Rect at = rect(text);
            assertTrue(text.getText() + " " + at + " " + media, text.isShown() && at.width() > media.width() / 2
                    && at.height() >= text.getLineHeight() && !Rect.intersects(at, media));
        }
        assertEquals("自有信息流广告 查看详情", desc.getText() + " " + button.getText());
        Launcher.tap(button);
        start.launcher.step("wait:1");
        Activity page = ActivityStack.getTopActivity();
        assertTrue(String.valueOf(page), page instanceof BrowserActivity
                && page.getIntent().getStringExtra("url").endsWith("/files/web/freeReadAct.html"));
        start.launcher.step("back");
        // swipes that start on the card (at the window's middle, as the start command's swipe), either way, turn
        // the page as before A+, and the ad's page does not open
        View window = ActivityStack.getTopActivity().getWindow().getDecorView();
        Rect onCard = rect(card.findViewById(com.norveza.controller.main.R.id.rl_ad_container));
        assertTrue(onCard.toString(), onCard.contains(window.getWidth() / 2, window.getHeight() / 2));
        MarkInfo onAd = reader.getReadController().getChapterCache().getMarkInfo();
        for (boolean back : new boolean[] {false, true}) {
            MarkInfo before = reader.getReadController().getChapterCache().getMarkInfo();
            PageTurnJobTest.swipe(window, window.getWidth() * (back ? 1 : 9) / 10f, window.getWidth() * (back ? 9 : 1) / 10f);
            start.launcher.step("wait:1");
            assertTrue(String.valueOf(ActivityStack.getTopActivity()), ActivityStack.getTopActivity() instanceof NorvezaReaderActivity);
            assertFalse(before.isSameLocation(reader.getReadController().getChapterCache().getMarkInfo()));
        }
        assertTrue(onAd.isSameLocation(reader.getReadController().getChapterCache().getMarkInfo()));
        turnTo(reader, 2, 0);

        View gift = ActivityStack.getTopActivity().findViewById(com.norveza.controller.main.R.id.gift_view);
        for (int i = 0; i < 50 && gift.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        start.launcher.step("wait:4"); // the gift arrives after 3 s of reading
        gift.performClick();
        screen = start.launcher.step("until:看视频再领一份");
        assertTrue(screen, screen.contains("[dialog]") && screen.contains("免费章节") && screen.contains("读满3秒的阅读礼物"));

        start.launcher.step("wait:1"); // taps closer than a double tap are one tap to the app
        start.launcher.step("click:看视频再领一份");
        String reward = "领取成功，获得双倍礼物";
        for (int i = 0; i < 50 && !reward.equals(ReaderStart.toast()); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertEquals(reward, ReaderStart.toast());

        start.launcher.step("wait:1");
        start.launcher.step("click:免广告");
        assertTrue(ActivityStack.getTopActivity() instanceof MemberHomeActivity);
        // the reader's exit report, sent as it paused, says the book has the middle slot's ad
        JSONObject exit = null;
        for (int i = 0; i < 50 && exit == null; i++) {
            start.launcher.step("wait:1");
            exit = Launcher.lastAnalyticsHit("page_read_exit");
        }
        assertEquals("y", exit.getString("middleAd"));

        // the reading reward: back in the reader, the gold coin shows the server's reading task, and a
        // guest's tap on it asks for a sign-in first
        start.launcher.step("back");
        signInPage(start);

        // the server gives the reader an hour without ads: the reopened book has no ad page
        ServerData data = NorvezaServer.startShared().getData();
        synchronized (data) {
            data.store("freeAd").addProperty("", System.currentTimeMillis() / 1000 + 3600);
        }
        start.launcher.step("back"); // the sign-in page
        start.launcher.step("back"); // the reader, which asks to shelve the book first
        start.launcher.step("click:取消");
        start.openReader(() -> start.launcher.step("url:" + url));
        NorvezaReaderPresenter reopened = ReaderStart.presenter();
        assertTrue(ReaderStart.await(() -> reopened.freeAdPresenter != null
                && reopened.freeAdPresenter.hasFreeAdTime() ? true : null));
        reader = ReaderStart.reader();
        // the second chapter (with no banner its pages are taller, so fewer): each of its pages is text,
        // and the turn after its last goes straight to the third chapter
        turnTo(reader, 1, 0);
        for (int i = 0; i < 10 && reader.getReadController().getChapterCache().getMarkInfo().getChapterIndex() == 1; i++) {
            assertTrue(ReaderStart.text(reader).length() > 0);
            turn(reader);
        }
        assertTrue(reader.getReadController().getChapterCache().getMarkInfo().toString(), at(reader, 2, 0));

        // a sign-in made while the reader is open: on the gold coin's sign-in page the user signs in (the host's
        // part: the app's phone sign-in) and goes back; the reader takes the new user, reloads the book for it
        // and stays, its page drawn, with no toast, and a tap turns it
        start.launcher.step("back"); // the menu the reopened book showed
        start.launcher.step("wait:1");
        signInPage(start);
        int toasts = ShadowToast.shownToastCount();
        start.launcher.step("signin:13800000001");
        start.launcher.step("back");
        for (int i = 0; i < 100 && ActivityStack.getTopActivity() instanceof NorvezaReaderActivity
                && ReaderStart.reader() == reader; i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        Activity top = ActivityStack.getTopActivity();
        assertTrue(top + " " + ReaderStart.toast(), top instanceof NorvezaReaderActivity && !top.isFinishing());
        Reader reloaded = ReaderStart.reader();
        assertTrue(ReaderStart.await(() -> at(reloaded, 2, 0) ? true : null));
        assertTrue(ReaderStart.text(reloaded).startsWith("坐标所指的地方"));
        assertEquals(toasts, ShadowToast.shownToastCount());
        turn(reloaded, true);
        assertFalse(at(reloaded, 2, 0));
    }

    /**
     * The gold coin's reading timer (120 s, a tick each 30 s, as GoldCoinPresenter builds it): no touch for its
     * 45 s anti-cheat pauses it at the next tick, then the reader leaves the screen; back, it goes on from there.
     */
    @Test
    public void readingTimerPausedTwiceGoesOnFromWhereItStood() throws Exception {
        TimingTaskHandler timer = new TimingTaskHandler();
        List<Long> left = new ArrayList<>();
        timer.setCallback(new TimingTaskHandler.OnTimingTaskCallback() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onIntervalTimeTick(long remainTime, long sumTime) {
                left.add(remainTime);
            }
        });
        // (the builder's setters clash in Java with its properties' own, so they are called by name)
        TimingTask.Builder task = new TimingTask.Builder();
        TimingTask.Builder.class.getMethod("setIntervalTimeCallback", long.class).invoke(task, 30000L);
        TimingTask.Builder.class.getMethod("setSumTime", int.class).invoke(task, 120);
        timer.startTimingTask(task.build());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        timer.onPause();
        timer.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(120000L, 90000L, 60000L, 60000L), left);
        timer.onDestroy();
    }

    /** Back in the reader, the gold coin shows the server's reading task; a guest's tap on it opens the sign-in page. */
    private static void signInPage(ReaderStart start) throws InterruptedException {
        View coin = ActivityStack.getTopActivity().findViewById(com.norveza.controller.main.R.id.gold_coin_view);
        for (int i = 0; i < 50 && !coin.isShown(); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertTrue(coin.isShown());
        start.launcher.step("click:gold coin");
        for (int i = 0; i < 30 && !(ActivityStack.getTopActivity() instanceof PhoneLoginActivity); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertTrue(String.valueOf(ActivityStack.getTopActivity()), ActivityStack.getTopActivity() instanceof PhoneLoginActivity);
    }

    /**
     * Whether the middle slot's preloader holds both sources' ads and no ad request of the reader is
     * open (its page keys are dropped once the result is bound).
     */
    private static boolean adsSettled(NorvezaReaderPresenter presenter) {
        try {
            Object operation = presenter.getOperationPresenter();
            Object helper = field(operation, ReadOperationImpl.class, "adManager");
            Object preloader = field(helper, ReadAdHelper.class, "secondaryPreLoader");
            Map<?, ?> cached = (Map<?, ?>) field(preloader, RtbAdPreLoader.class, "mAdAggregationParamHashMap");
            Map<?, ?> open = (Map<?, ?>) field(operation, ReadOperationImpl.class, "pendingAds");
            return cached.size() == 2 && open.isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Turns page by page until the reader shows the chapter's page (30 turns at most). */
    private static void turnTo(Reader reader, int chapter, int page) throws Exception {
        for (int i = 0; i < 30 && !at(reader, chapter, page); i++) {
            turn(reader);
        }
        assertTrue(reader.getReadController().getChapterCache().getMarkInfo().toString(), at(reader, chapter, page));
    }

    private static void turn(Reader reader) throws Exception {
        turn(reader, false);
    }

    /**
     * One page on (back: one page back): taps the page's lower right corner (lower left), beside where an ad
     * page's card sits, which reaches the bottom of the page above the banner, until the page changes. The
     * reader refuses a turn within 500 ms of its last one, so a refused tap is tried again (20 tries at most).
     */
    private static void turn(Reader reader, boolean back) throws Exception {
        View view = (View) reader.getReadView();
        MarkInfo before = reader.getReadController().getChapterCache().getMarkInfo();
        for (int i = 0; i < 20 && before.isSameLocation(reader.getReadController().getChapterCache().getMarkInfo()); i++) {
            if (i > 0) {
                Thread.sleep(600);
            }
            PageTurnJobTest.tap(view, view.getWidth() * (back ? 1 : 63) / 64, view.getHeight() * 19 / 20);
        }
    }

    private static boolean at(Reader reader, int chapter, int page) {
        MarkInfo mark = reader.getReadController().getChapterCache().getMarkInfo();
        return mark.getChapterIndex() == chapter && mark.getPageIndex() == page;
    }

    /** The texts of the ad page on screen, once its ad (GDT's or the own) is bound (30 s at most), else "". */
    private static String adPage(Reader reader) throws Exception {
        for (int i = 0; i < 300; i++) {
            View page = adPageView((View) reader.getReadView());
            if (page != null && (texts(page).contains("Placeholder ad") || texts(page).contains("限时免费读"))) {
                return texts(page);
            }
            Thread.sleep(100);
            PageTurnJobTest.frames((View) reader.getReadView());
        }
        return "";
    }

    private static View adPageView(View view) {
        if (view instanceof FeedAdPageView) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View page = adPageView(((ViewGroup) view).getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
