package com.bravadex.android.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectModeTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        ProtectModeUtils.reset();
        ProtectModeEngine.init(mApp, new ProtectModeConfig.ProtectModeConfigBuilder().build());
    }

    private List<View> overlays() {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    private static boolean hasOverlay(List<View> views) {
        for (View v : views) {
            if (v instanceof ProtectModeView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void overlayFollowsTheForegroundWhileTheSettingIsOn() {
        ShadowSettings.setCanDrawOverlays(true);
        // With the setting on, the overlay comes with the first visible activity and goes with the
        // last one.
        ProtectModeUtils.setProtectModeEnabled(true);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(hasOverlay(overlays()));
        activity.pause().stop();
        assertFalse(hasOverlay(overlays()));
    }

    @Test
    public void withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false);
        ProtectModeUtils.setProtectModeEnabled(true);
        ProtectModeUtils.openProtectMode(mApp);
        assertEquals(false, hasOverlay(overlays()));
    }
}
