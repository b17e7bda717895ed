package com.norveza.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.norveza.controller.main.R;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App update from the start: the home screen gets the server's newer version and shows the update
 * dialog; "立即更新", confirmed on mobile data, downloads the apk, its MD5 is checked and the
 * installer is opened on it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobTest {

    @Test
    public void newerVersionDialogDownloadsTheApkAndOpensTheInstaller() throws Exception {
        Launcher launcher = new Launcher();
        String screen = launcher.run(null, "click:同意;allow;allow");
        assertTrue(screen, screen.contains("发现新版本"));

        screen = launcher.step("click:立即更新");
        assertTrue(screen, screen.contains("当前不是Wi-Fi网络"));
        // the host's package installer, as a device has one, takes the apk the app opens
        Application app = RuntimeEnvironment.getApplication();
        ComponentName installer = new ComponentName(app, Installer.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        launcher.step("click:确定");
        for (int i = 0; i < 50 && Installer.opened == null; i++) {
            Thread.sleep(100);
            launcher.step("wait:1");
        }
        Intent install = Installer.opened;
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("/" + app.getString(R.string.app_name) + ".apk"));
    }

    /** The host's package installer: it keeps the intent it is opened with. */
    public static class Installer extends Activity {
        static Intent opened;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            opened = getIntent();
        }
    }
}
