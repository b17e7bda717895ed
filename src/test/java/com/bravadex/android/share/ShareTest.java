package com.bravadex.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bravadex.android.share.a.PlatformResultListener;
import com.bravadex.android.share.a.ShareBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A platform whose app the device lacks reports the share failed. (A share through the system sheet
 * is ShareHelperTest's, from the app's board.)
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ShareContext.install(mApp);
    }

    private UMShareActivity share(PlatformConfig.PLATFORM platform) throws InterruptedException {
        // Shared from a page, as the app does.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new ShareBuilder(page).setTitle("书").setText("好书 ").setTargetUrl("http://127.0.0.1/book/1")
                .addPlatform(platform)
                .setResultListener(new PlatformResultListener() {
                    @Override
                    public void onStart(PlatformConfig.PLATFORM p) {
                        mEvents.add("start " + p);
                    }

                    @Override
                    public void onResult(PlatformConfig.PLATFORM p, int code, String msg) {
                        mEvents.add(code + " " + p + " " + msg);
                    }
                }).share();
        Intent started = shadowOf(page).getNextStartedActivity();
        UMShareActivity activity = Robolectric.buildActivity(UMShareActivity.class, started).setup().get();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void platformWithoutItsAppReportsFailure() throws Exception {
        UMShareActivity activity = share(PlatformConfig.PLATFORM.WEIXIN);

        assertTrue(activity.isFinishing());
        assertEquals("[3 WEIXIN 分享失败]", mEvents.toString());
    }
}
