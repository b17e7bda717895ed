package com.norveza.browser.jsapi.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A server page's 看视频领奖励 asks the app's bridge for a rewarded video (open-ad-video): the video
 * of the page's ad resource plays through its network source, the prize is drawn from the server,
 * and the page's callback hears the reward.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoBridgeJobTest {

    @Test
    public void pageRewardVideoPlaysAndThePageHearsTheReward() throws Exception {
        Launcher launcher = new Launcher();
        launcher.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说;wait:4");
        WebView web = launcher.openWebPage("freeReadAct", "限免活动");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);

        // what the page's script sends (files/web/freeReadAct.html)
        String ad = "{\"params\":{\"resourceId\":627,\"deliveryId\":62701,\"adSource\":5,"
                + "\"thirdAdCode\":\"gdt-reward\",\"prizeId\":1,\"prizeDesc\":\"免费章节\"}}";
        assertEquals(200, new JSONObject(bridge.exec("basic", "open-ad-video", ad, "onRewarded")).getInt("code"));
        String reward = "javascript:onRewarded('{\"state\":1}')";
        for (int i = 0; i < 50 && !reward.equals(shadowOf(web).getLastLoadedUrl()); i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        assertEquals(reward, shadowOf(web).getLastLoadedUrl());
        assertEquals("领取成功，获得免费章节", text(ShadowToast.getLatestToast().getView())); // the server's draw gave it
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
