package com.norveza.user;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatLoginHelperTest {

    /** WeChat sign-in first asks the WeChat SDK for the app; with none installed it is refused. */
    @Test
    public void wechatSignInFindsNoWechatApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new WechatLoginHelper().isWechatAppInstalled(activity));
    }
}
