package com.bravadex.android.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.talent.baseact.BaseActivityTalent;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.talent.permission.PermissionClickListener;
import com.bravadex.android.talent.permission.PermissionListener;
import com.bravadex.android.talent.permission.PermissionTalent;
import com.bravadex.android.talent.slideback.SlideBackConfig;
import com.bravadex.android.talent.slideback.SlideBackTalent;
import com.bravadex.android.talent.slideback.activitystack.ActivityStackTalent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalentsTest {

    public static class PageActivity extends TalentContainerActivity {
        @Override
        protected List<Class<? extends Talent>> configTalentList() {
            return Arrays.asList(BaseActivityTalent.class, PermissionTalent.class,
                    ActivityStackTalent.class, SlideBackTalent.class);
        }
    }

    public static class HomeActivity extends PageActivity {
    }

    @Before
    public void setUp() {
        // The app's necessary storage permissions are held, as on an installed app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        new SlideBackConfig.Builder().setPreviousActivityBlackList(null).build();
    }

    @Test
    public void pageGetsSystemBarPermissionRequestAndSlideBack() {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        View content = new View(page);
        page.setContentView(content);

        // System bar
        BaseActivityTalent bar = page.getTalent(BaseActivityTalent.class);
        bar.setStatusBarTintColor(0xFF336699);
        bar.setStatusBarTintMode(SystemBarTintManager.StatusBarMode.DARK);
        assertEquals(0xFF336699, page.getWindow().getStatusBarColor());
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility()
                & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);

        // Permission request: only the missing permission is asked for, and a grant reports done.
        final boolean[] done = new boolean[1];
        PermissionTalent permissions = page.getTalent(PermissionTalent.class);
        permissions.setPermissionListener(new PermissionListener() {
            @Override
            public void onDynamicPermissionDone() {
                done[0] = true;
            }

            @Override
            public void onDynamicPermissionDeniedToShowDialog(PermissionClickListener listener) {
            }

            @Override
            public void dismissPermissionDialog() {
            }

            @Override
            public void refusePermissionDialog() {
            }

            @Override
            public void agreePermissionDialogToSystemSetting() {
            }

            @Override
            public boolean isPermissionDialogShowing() {
                return false;
            }

            @Override
            public boolean onPreApplyPermissionPrompt(com.bravadex.android.talent.permission.PrePermissionClickListener l) {
                return false;
            }
        });
        assertTrue(permissions.dynamicCheckPermission(new String[]{
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}));
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(done[0]);

        // Slide-back: the content sits in the slide container; a drag from the left edge closes it.
        ViewGroup container = (ViewGroup) content.getParent();
        assertNotSame(page.findViewById(android.R.id.content), container);
        assertTrue(page.getTalent(SlideBackTalent.class).isSlideable());
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1600);
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 800, 0));
        for (int x = 40; x <= 700; x += 60) {
            container.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 800, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 700, 800, 0));
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            container.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageAboveBlacklistedPageCannotSlideBack() {
        new SlideBackConfig.Builder().setPreviousActivityBlackList(
                Collections.<Class<? extends Activity>>singletonList(HomeActivity.class)).build();
        Robolectric.buildActivity(HomeActivity.class).setup();
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        page.setContentView(new View(page));
        assertFalse(page.getTalent(SlideBackTalent.class).isSlideable());
    }
}
