package com.norveza.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.norveza.controller.app.TestNorvezaApplicationShellApp;
import com.norveza.launch.Launcher;
import com.norveza.support.global.app.AppUtils;
import com.uc.tinker.upgrade.TinkerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Hotfix from a later start (the protocol agreed on an earlier one): the Application sets up the
 * hotfix client with the app's upgrade server and version; a few seconds on it asks the server,
 * which offers a patch for this version; the patch is downloaded, its MD5 checked and installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HotfixJobTest.ReturningUserHost.class)
public class HotfixJobTest {

    /**
     * The device of a user who agreed to the protocol before; its data partition and the app's heap
     * report this machine's sizes, as a device's do; its server works on a copy of the data.
     */
    public static class ReturningUserHost extends TestNorvezaApplicationShellApp {
        static Path data;

        @Override
        protected void attachBaseContext(Context base) {
            File partition = Environment.getDataDirectory();
            partition.mkdirs();
            long block = 4096;
            ShadowStatFs.registerStats(partition, (int) (partition.getTotalSpace() / block),
                    (int) (partition.getFreeSpace() / block), (int) (partition.getUsableSpace() / block));
            shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                    .setMemoryClass((int) (Runtime.getRuntime().maxMemory() >> 20));
            base.getSharedPreferences("com.norveza.controller_preferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("key_has_agree_protocol", true).commit();
            try {
                data = Files.createTempDirectory("server-data");
                Path from = Paths.get("stubs/server/data");
                try (Stream<Path> files = Files.walk(from)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        Files.copy(file, data.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("norveza.server.data", data.toString());
            super.attachBaseContext(base);
        }
    }

    @Test
    public void laterStartFetchesAndInstallsTheServersPatch() throws Exception {
        byte[] patch = "patch classes.dex".getBytes(StandardCharsets.UTF_8);
        Files.write(ReturningUserHost.data.resolve("files/patch-1.apk"), patch);
        Files.write(ReturningUserHost.data.resolve("hotfix.json"), ("{\"patches\": [{\"appVersion\": \""
                + AppUtils.getAppVersionName() + "\", \"component\": \"deployment\", \"version\": \"1\","
                + " \"file\": \"patch-1.apk\"}]}").getBytes(StandardCharsets.UTF_8));
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));

        String screen = new Launcher().run(null, "");
        assertTrue(screen, screen.contains("[com.norveza.home.MainActivity]"));
        afterTheCheck(() -> TinkerManager.getInstance().getUpgraded() != null);
        assertEquals(md5, TinkerManager.getInstance().getUpgraded());
    }

    /**
     * The hotfix check runs five seconds after the start: moves the clock on a tenth of a second at a time,
     * while the app's threads answer, until done holds (2,000 times at most).
     */
    static void afterTheCheck(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
