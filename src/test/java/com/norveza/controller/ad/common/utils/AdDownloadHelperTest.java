package com.norveza.controller.ad.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.view.rewardvideo.DownloadListener2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.NorvezaServer;

/**
 * An ad's app download: the confirmation dialog (no direct download set), the download from the server,
 * then the installer opened on the saved apk through the ad SDK's FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadHelperTest {

    private final List<String> events = new ArrayList<>();

    @Test
    public void confirmedDownloadEndsInTheInstaller() throws Exception {
        String url = NorvezaServer.startShared().getUrl() + "/files/apk/norveza-update.apk";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AdSdkConfig2.Builder().setAppContext(activity.getApplicationContext()).init();

        AdDownloadHelper.startDownload(activity, url, "Norveza", new Recorder());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        click(dialog.getWindow().getDecorView(), "去下载");

        for (int i = 0; i < 200 && !events.contains("finished"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(events.toString(), events.contains("finished"));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.norveza.controller.lite.adversdk.file.fileProvider", install.getData().getAuthority());
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private class Recorder implements DownloadListener2 {
        @Override
        public void onIdle() {
            events.add("idle");
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            events.add("paused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            events.add("failed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            events.add("finished");
        }
    }
}
