package com.norveza.android.qigsaw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bravadex.android.utils.AppContextHolder;
import com.iqiyi.qigsaw.QigsawConfig;
import com.norveza.android.qigsaw.router.DynamicInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** A dynamic feature is installed before the code that needs it runs (the Gaea feature interceptor). */
@RunWith(RobolectricTestRunner.class)
public class DynamicInstallerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(app);
        QigsawManager.init(app, QigsawConfig.DYNAMIC_FEATURES, "test");
    }

    @Test
    public void knownFeatureInstallsAndProceedsUnknownStops() {
        final int[] proceeded = {0};
        DynamicInstaller installer = new DynamicInstaller();

        installer.intercept(true, "listen_tts_feature", () -> proceeded[0]++);
        assertEquals(1, proceeded[0]);
        assertEquals(Collections.singletonList("listen_tts_feature"), QigsawManager.getInstalledModuleNames());

        installer.intercept(true, "no_such_feature", () -> proceeded[0]++);
        assertEquals(1, proceeded[0]);
    }

    @Test
    public void deferredUninstallTakesEffectAtNextStart() {
        QigsawManager.installNow(Collections.singletonList("sample_feature"), null);
        QigsawManager.uninstallDeferred(Collections.singletonList("sample_feature"));
        assertTrue(QigsawManager.getInstalledModuleNames().contains("sample_feature"));

        QigsawManager.init(app, QigsawConfig.DYNAMIC_FEATURES, "test");
        assertFalse(QigsawManager.getInstalledModuleNames().contains("sample_feature"));
    }
}
