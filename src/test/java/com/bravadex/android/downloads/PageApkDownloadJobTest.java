package com.bravadex.android.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.norveza.browser.jsapi.SqWebJsApiBase;
import com.norveza.launch.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.NorvezaServer;

/**
 * A web page asks the app to download another app's apk: the download runs from the server stand-in
 * through the app's download manager, with its notification, which tells when it is complete.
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
        app.run(null, "click:同意;allow;until:以后再说;click:以后再说");
        WebView web = app.openWebPage("freeReadAct");
        SqWebJsApiBase bridge = (SqWebJsApiBase) shadowOf(web).getJavascriptInterface(SqWebJsApiBase.JS_OBJECT);

        String apk = NorvezaServer.startShared().getUrl() + "/files/apk/norveza-update.apk";
        String answer = bridge.exec("download", "downloadThirdApp",
                "{\"packageName\":\"com.example.reader\",\"downloadUrl\":\"" + apk + "\"}", "onDownload");
        assertEquals("{\"code\":200,\"message\":\"success\"}", answer);
        // on the host's mobile network the app asks first
        String screen = app.step("wait:1");
        assertTrue(screen, screen.contains("当前为非Wi-Fi网络，是否继续下载？"));
        app.step("click:确定");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && !complete(nm); i++) {
            Thread.sleep(100);
            app.step("wait:1");
        }
        assertTrue(complete(nm));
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
