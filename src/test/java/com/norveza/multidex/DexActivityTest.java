package com.norveza.multidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The dex loading page (started by its intent, as MultiDexHelper starts it) waits while the install's marker
 * file stands and closes once the install cleans it up; an install that failed in code_cache is told and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DexActivityTest {

    private static DexActivity start(Application app) {
        return Robolectric.buildActivity(DexActivity.class, new Intent(app, DexActivity.class)).setup().get();
    }

    @Test
    public void waitsForTheInstallAndTellsAFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File marker = new File(app.getFilesDir(), ".norveza_multidex");
        assertTrue(marker.createNewFile());
        DexActivity page = start(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(page.isFinishing());

        MultiDexHelper.cleanTempFiles(app); // the install is done
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(page.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // the next start's install fails in code_cache (the helper keeps its files' paths for the process)
        assertTrue(marker.createNewFile());
        File error = new File(app.getFilesDir(), ".norveza_multidex_error");
        Files.write(error.toPath(), "java.io.IOException: no space in code_cache".getBytes(StandardCharsets.UTF_8));
        page = start(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("安装失败，请重新启动应用", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());
        assertFalse(error.exists() || marker.exists());
    }
}
