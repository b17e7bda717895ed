package com.bravadex.android.downloads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bravadex.android.downloads.api.DownloadConfig;
import com.bravadex.android.downloads.api.DownloadManager2;
import com.bravadex.android.downloads.api.DownloadRequest;
import com.bravadex.android.downloads.api.DownloadState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {
    private static final int SIZE = 200 * 1024;
    private final byte[] mContent = new byte[SIZE];
    private final List<String> mRanges = new CopyOnWriteArrayList<>();
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private HttpServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        new Random(3).nextBytes(mContent);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/book.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            mRanges.add(String.valueOf(range));
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    // The first answer stalls half way until the test has paused the download.
                    exchange.sendResponseHeaders(200, SIZE);
                    out.write(mContent, 0, SIZE / 2);
                    out.flush();
                    mRelease.await(10, TimeUnit.SECONDS);
                    out.write(mContent, SIZE / 2, SIZE - SIZE / 2);
                } else {
                    int start = Integer.parseInt(range.replaceAll("\\D", ""));
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + (SIZE - 1) + "/" + SIZE);
                    exchange.sendResponseHeaders(206, SIZE - start);
                    out.write(mContent, start, SIZE - start);
                }
            } catch (Exception ignored) {
                // the client went away after the pause
            }
        });
        mServer.start();
        mApp = RuntimeEnvironment.getApplication();
        DownloadConfig.init(null, mApp, mApp.getPackageName());
    }

    @After
    public void tearDown() {
        mRelease.countDown();
        mServer.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadRunsWithProgressPauseResumeAndNotification() throws Exception {
        DownloadManager2 manager = DownloadManager2.getInstance(mApp);
        List<Intent> completed = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter(Downloads.Constants.ACTION_DOWNLOAD_COMPLETED);
        filter.addCategory("class_test");
        filter.addDataScheme("content");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, filter);
        List<DownloadState.State> seen = new CopyOnWriteArrayList<>();

        DownloadRequest request = new DownloadRequest(Uri.parse("http://127.0.0.1:"
                + mServer.getAddress().getPort() + "/book.bin"));
        request.setVisible(true);
        request.setNotificationClass("class_test");
        request.setTitle("book");
        Uri uri = manager.enqueueRequest(request);
        assertNotNull(uri);
        manager.registerObserver(uri, state -> seen.add(state.getState()));
        long id = DownloadState.parseIdFromUri(uri);

        waitFor(() -> manager.getDownloadState(uri).getCurrentBytes() > 0);
        assertEquals(DownloadState.State.DOWNLOADING, manager.getDownloadState(uri).getState());
        assertEquals(SIZE, manager.getDownloadState(uri).getTotalBytes());

        manager.pauseDownloads(id);
        mRelease.countDown();
        waitFor(() -> mRanges.size() > 1);
        assertEquals(DownloadState.State.DOWNLOAD_PAUSED, manager.getDownloadState(uri).getState());
        assertEquals(1, mRanges.size());
        long paused = manager.getDownloadState(uri).getCurrentBytes();
        assertTrue(paused > 0 && paused < SIZE);

        manager.resumeDownload(uri);
        waitFor(() -> !completed.isEmpty());

        DownloadState state = manager.getDownloadState(uri);
        assertEquals(DownloadState.State.DOWNLOADED, state.getState());
        assertEquals("bytes=" + paused + "-", mRanges.get(1));
        assertArrayEquals(mContent, Files.readAllBytes(new File(state.getPath()).toPath()));
        assertEquals(100, state.getProgress());
        assertTrue(seen.contains(DownloadState.State.DOWNLOADING));
        assertTrue(seen.contains(DownloadState.State.DOWNLOADED));
        assertEquals(1, completed.size());
        assertEquals(uri, completed.get(0).getData());
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification((int) id));

        manager.removeDownload(uri, true);
        assertTrue(manager.getDownloadState(uri) == null && !new File(state.getPath()).exists());
    }
}
