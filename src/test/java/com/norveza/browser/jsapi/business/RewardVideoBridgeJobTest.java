package com.norveza.browser.jsapi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.controller.ad.common.R;
import com.norveza.controller.ad.common.view.rewardvideo.RewardVideoActivity;
import com.norveza.controller.player.view.VideoView;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A server page's 看视频领奖励 asks the app's bridge for a rewarded video (open-ad-video) of its ad
 * resource, whose source is the app's own ad server: the server's video plays on the app's own reward
 * video page, which counts down and shows its 关闭 once skipping is allowed. Closed early (关闭, confirmed
 * in the dialog) the page ends with no reward; watched to its end, the prize is drawn from the server,
 * the page's callback hears the reward, and the end dialog's 关闭 ends the page.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoBridgeJobTest {

    @Test
    public void pageRewardVideoPlaysAndThePageHearsTheReward() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;wait:4");
        playsWhatIsServed();
        WebView web = launcher.openWebPage("freeReadAct", "限免活动");
        Activity browser = ActivityStack.getTopActivity();
        Scriptable script = load(AppConfigManager.getWebUrl("freeReadAct"),
                (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT));

        // 看视频领奖励: the own ad server's video page opens and counts down; 关闭 shows once skipping is allowed
        assertEquals(200, new JSONObject(tap(script, "watchVideo")).getInt("code"));
        Activity page = openPage(launcher);
        View close = page.findViewById(R.id.common_close_button);
        TextView countDown = page.findViewById(R.id.common_countdown_view);
        play(launcher, 3000);
        assertFalse(close.isShown()); // no skipping in the first 5 s
        int left = Integer.parseInt(countDown.getText().toString());
        play(launcher, 3000);
        assertTrue(Integer.parseInt(countDown.getText().toString()) < left);
        assertTrue(close.isShown());
        assertEquals("关闭", ((TextView) close).getText().toString());
        // tapped, it asks first; the dialog's 关闭 ends the page
        String screen = launcher.step("click:关闭");
        assertTrue(screen, screen.contains("[dialog]\n现在关闭将得不到奖励\n关闭\n继续观看"));
        launcher.step("click:关闭");
        assertEquals(browser, ActivityStack.getTopActivity());
        String reward = "javascript:onRewarded('{\"state\":1}')";
        assertNotEquals(reward, shadowOf(web).getLastLoadedUrl()); // closed early: no reward

        // watched to its end: the reward, then the end dialog, whose 关闭 ends the page
        assertEquals(200, new JSONObject(tap(script, "watchVideo")).getInt("code"));
        openPage(launcher);
        play(launcher, 10_000);
        for (int i = 0; i < 50 && !reward.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        assertEquals(reward, shadowOf(web).getLastLoadedUrl());
        assertEquals("领取成功，获得免费章节", text(ShadowToast.getLatestToast().getView())); // the server's draw gave it
        screen = launcher.step("wait:0");
        assertTrue(screen, screen.contains("[dialog]\n限时免费读\n自有激励视频\n查看详情\n关闭"));
        launcher.step("click:关闭");
        assertEquals(browser, ActivityStack.getTopActivity());

        // left while its video still loads (the device's player takes half a second to prepare it), the video
        // waits for the user: back 2 s later (too soon for the hot splash), it plays from its start
        ShadowMediaPlayer.setMediaInfoProvider(source -> fetch(ReflectionHelpers.getField(source, "dataSource")).length > 0
                ? new ShadowMediaPlayer.MediaInfo(10_000, 500) : null);
        assertEquals(200, new JSONObject(tap(script, "watchVideo")).getInt("code"));
        page = openPage(launcher);
        launcher.step("background:2");
        assertEquals(page, ActivityStack.getTopActivity());
        VideoView video = page.findViewById(R.id.common_rewardvideo_video_view);
        assertTrue(video.isPlaying());
        assertTrue(String.valueOf(video.getCurrentPosition()), video.getCurrentPosition() < 1000);
    }

    /** Moves the clock on while the app asks the server for the ad, until the reward video page shows it (30 s at most). */
    private static Activity openPage(Launcher launcher) {
        String screen = launcher.step("until:自有激励视频");
        assertTrue(screen, ActivityStack.getTopActivity() instanceof RewardVideoActivity);
        return ActivityStack.getTopActivity();
    }

    /**
     * The device's player plays on: the clock moves a quarter second at a time for the given time, while the
     * page's countdown ticks on its own timer every half second.
     */
    private static void play(Launcher launcher, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 250) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        launcher.step("wait:0");
    }

    /** The device's part: its player fetches the address it is given and plays what is served there (10 s). */
    public static void playsWhatIsServed() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> fetch(ReflectionHelpers.getField(source, "dataSource")).length > 0
                ? new ShadowMediaPlayer.MediaInfo(10_000, 0) : null);
    }

    /** What the address serves (empty when it serves nothing). */
    private static byte[] fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /**
     * The page's script as served, run in Rhino (Robolectric's WebView runs none) with the page's bridge as
     * window.anNorvezaForSqWebJS; the bridge's answers are kept in order.
     */
    private static Scriptable load(String url, SqWebJsApiBase bridge) {
        String html = new String(fetch(url), StandardCharsets.UTF_8);
        Context js = Context.enter();
        try {
            js.setOptimizationLevel(-1);
            Scriptable scope = js.initStandardObjects();
            ScriptableObject.putProperty(scope, "app", Context.javaToJS(bridge, scope));
            js.evaluateString(scope, "var answers = [], window = {anNorvezaForSqWebJS: {exec: function (s, a, p, c) {"
                    + " answers.push(String(app.exec(s, a, p, c))); }}};"
                    + " var document = {getElementById: function () { return {}; }};"
                    + html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "page", 1, null);
            return scope;
        } finally {
            Context.exit();
        }
    }

    /** A tap on the page's link whose onclick calls the function; answers the bridge's answer to the call it made. */
    private static String tap(Scriptable script, String function) {
        Context js = Context.enter();
        try {
            js.setOptimizationLevel(-1);
            return Context.toString(js.evaluateString(script, function + "(); answers[answers.length - 1]", "page", 1, null));
        } finally {
            Context.exit();
        }
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
