package com.norveza.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.member.home.MemberHomeActivity;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.user.login.PhoneLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's ads from the start, on an online book. Job 4: the reader asks the server for the read
 * page's ads, and the bottom slot's network ad (its GDT source, the stand-in's placeholder ad) shows in
 * the banner with the network's name. Job 3 from the reader: the reading gift (the server's gift
 * resource) arrives after its seconds of reading, a tap draws it from the server, and the prize
 * dialog's video plays through the reward helper to the reward toast. The banner's 免广告 opens the
 * member page. The reader's job 10, the reading reward: the gold coin shows once the server's reading
 * task state has come, and a guest's tap on it opens the sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderAdJobTest {

    @Test
    public void bannerShowsTheSlotsAdAndTheGiftsVideoGivesItsReward() throws Exception {
        ReaderStart start = new ReaderStart();
        start.startApp();
        start.firstOpenFetchesTheFont(ReaderStart.sampleBook());
        String url = "shuqilite://page=read?biz=" + Uri.encode("{\"bookId\":\"1001\",\"bookName\":\"雾港来信\"}");
        start.openReader(() -> start.launcher.step("url:" + url));

        String screen = start.launcher.step("until:优量汇广告");
        assertTrue(screen, screen.contains("Placeholder ad") && screen.contains("优量汇广告") && screen.contains("免广告"));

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
        for (int i = 0; i < 50 && !reward.equals(toast()); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertEquals(reward, toast());

        start.launcher.step("wait:1");
        start.launcher.step("click:免广告");
        assertTrue(ActivityStack.getTopActivity() instanceof MemberHomeActivity);

        // the reading reward: back in the reader, the gold coin shows the server's reading task, and a
        // guest's tap on it asks for a sign-in first
        start.launcher.step("back");
        View coin = ActivityStack.getTopActivity().findViewById(com.norveza.controller.main.R.id.gold_coin_view);
        for (int i = 0; i < 50 && !coin.isShown(); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertTrue(coin.isShown());
        coin.performClick();
        for (int i = 0; i < 30 && !(ActivityStack.getTopActivity() instanceof PhoneLoginActivity); i++) {
            Thread.sleep(100);
            start.launcher.step("wait:1");
        }
        assertTrue(String.valueOf(ActivityStack.getTopActivity()), ActivityStack.getTopActivity() instanceof PhoneLoginActivity);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(com.norveza.controller.ui.R.id.tvTextToast)).getText().toString();
    }
}
