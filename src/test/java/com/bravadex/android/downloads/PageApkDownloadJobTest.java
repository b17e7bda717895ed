package com.bravadex.android.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadState;
import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.download.file.ApkDownloadManager;
import com.norveza.security.Md5Util;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

import server.NorvezaServer;

/**
 * A web page asks the app to download another app's apk: the download runs from the server stand-in
 * through the app's download manager, with its notification, which tells when it is complete; the page
 * pauses it on the way (its running notification goes) and resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageApkDownloadJobTest {

    @Test
    public void aPageDownloadsAnApkWithItsNotification() throws Exception {
        // the device's own download provider, a system package every device has
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
        Launcher app = new Launcher();
        app.run(null, "click:同意;allow;allow;until:以后再说;click:以后再说");
        WebView web = app.openWebPage("freeReadAct");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);

        String apk = NorvezaServer.startShared().getUrl() + "/files/apk/norveza-update.apk";
        String args = "{\"packageName\":\"com.example.reader\",\"downloadUrl\":\"" + apk + "\"}";
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // the server sends the apk slowly, so the page pauses it while it runs
        System.setProperty("norveza.server.pace", "3000");
        try {
            String answer = bridge.exec("download", "downloadThirdApp", args, "onDownload");
            assertEquals("{\"code\":200,\"message\":\"success\"}", answer);
            // on the host's mobile network the app asks first
            String screen = app.step("wait:1");
            assertTrue(screen, screen.contains("当前为非Wi-Fi网络，是否继续下载？"));
            app.step("click:确定");
            long id = ApkDownloadManager.getDownloadId(Md5Util.md5(apk));
            for (int i = 0; i < 300 && (state(id) == null || state(id).getState() != DownloadState.State.DOWNLOADING
                    || state(id).getCurrentBytes() <= 0); i++) {
                Thread.sleep(50);
                app.step("wait:0");
            }
            assertEquals(DownloadState.State.DOWNLOADING, state(id) == null ? null : state(id).getState());
            bridge.exec("download", "pauseDownloadThirdApp", args, "onDownload");
            for (int i = 0; i < 300 && state(id).getState() != DownloadState.State.DOWNLOAD_PAUSED; i++) {
                Thread.sleep(50);
                app.step("wait:0");
            }
            // paused, it stays so past the time the whole apk would have taken (three pieces)
            for (long end = System.currentTimeMillis() + 9500; System.currentTimeMillis() < end; ) {
                Thread.sleep(100);
                app.step("wait:0");
                assertEquals(DownloadState.State.DOWNLOAD_PAUSED, state(id).getState());
            }
            assertTrue(state(id).getCurrentBytes() < 141);
            assertFalse(complete(nm));
            assertFalse(running(nm));
        } finally {
            System.clearProperty("norveza.server.pace");
        }

        bridge.exec("download", "resumeDownloadThirdApp", args, "onDownload");
        String screen = app.step("wait:1");
        assertTrue(screen, screen.contains("当前为非Wi-Fi网络，是否继续下载？"));
        app.step("click:确定");
        for (int i = 0; i < 100 && !complete(nm); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertTrue(complete(nm));
    }

    private static DownloadState state(long id) {
        Map<Long, DownloadState> states = DownloadManager2.getInstance(RuntimeEnvironment.getApplication())
                .queryStatesById(Collections.singletonList(id));
        return states == null ? null : states.get(id);
    }

    /** The download's notification, named after the app, still shows it running (ongoing, with progress). */
    private static boolean running(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("com.example.reader".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && (n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The download's notification, named after the app, says it is complete (it shows progress before). */
    private static boolean complete(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if ("com.example.reader".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                    && "下载完成".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return true;
            }
        }
        return false;
    }
}
