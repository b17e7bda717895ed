package com.norveza.feedback;

import static org.junit.Assert.assertTrue;

import com.norveza.browser.BrowserActivity;
import com.norveza.launch.Launcher;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.ActivityStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help and feedback from the personal tab: the feedback page from the server opens in the app's browser. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void feedbackItemOpensTheServersFeedbackPage() {
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow");
        app.step("click:我的");
        String screen = app.step("click:帮助与反馈");
        assertTrue(screen, screen.contains("[com.norveza.feedback.FeedBackActivity]") && screen.contains("帮助与反馈"));
        // the server's page, the device's details in its query
        String url = ((BrowserActivity) ActivityStack.getTopActivity()).getCurrentUrl();
        String page = AppConfigManager.getWebUrl("feedbackUrl");
        assertTrue(url, url.startsWith(page.substring(0, page.indexOf('?') + 1)));
        assertTrue(url, url.contains("&from=app&") && url.contains("&ve=2.0.4.15&"));
    }
}
