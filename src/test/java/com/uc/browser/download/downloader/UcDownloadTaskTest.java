package com.uc.browser.download.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.uc.browser.download.downloader.impl.DownloadTaskState;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;
import com.uc.browser.download.downloader.impl.segment.DefaultSegmentRecordFileReader;
import com.uc.browser.download.downloader.impl.segment.SegmentRecordFile;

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
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UcDownloadTaskTest {
    private static final int SIZE = 1200 * 1024;
    private final byte[] mContent = new byte[SIZE];
    private final List<String> mRanges = new CopyOnWriteArrayList<>();
    private HttpServer mServer;
    private File mDir;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(mContent);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            mRanges.add(String.valueOf(range));
            int start = 0;
            int end = SIZE - 1;
            if (range != null) {
                String[] parts = range.substring("bytes=".length()).split("-", -1);
                start = Integer.parseInt(parts[0]);
                if (!parts[1].isEmpty()) {
                    end = Math.min(end, Integer.parseInt(parts[1]));
                }
                exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + SIZE);
            }
            exchange.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int pos = start; pos <= end; pos += 16 * 1024) {
                    out.write(mContent, pos, Math.min(16 * 1024, end - pos + 1));
                    out.flush();
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                // the client went away (pause)
            }
        });
        mServer.createContext("/plain.bin", exchange -> {
            mRanges.add("plain " + exchange.getRequestHeaders().getFirst("Range"));
            exchange.sendResponseHeaders(200, SIZE);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mContent);
            }
        });
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uc");
        UcDownloader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/file.bin";
    }

    /** Runs the main looper until the task leaves the running states or pauseAt bytes are in. */
    private void runUntilDone(UcDownloadTask task, long pauseAt) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            DownloadTaskState state = task.getState();
            if (state == DownloadTaskState.SUCCESS || state == DownloadTaskState.FAILED
                    || state == DownloadTaskState.PAUSE) {
                return;
            }
            if (pauseAt > 0 && task.getCurSize() >= pauseAt && state == DownloadTaskState.RECEIVING) {
                task.pause();
            }
            Thread.sleep(5);
        }
        throw new AssertionError("download did not end, state " + task.getState());
    }

    @Test
    public void downloadsFileInRangedSegmentsWithProgress() throws Exception {
        final AtomicInteger progressCalls = new AtomicInteger();
        final AtomicInteger successCalls = new AtomicInteger();
        CreateTaskInfo info = new CreateTaskInfo(url(), mDir.getPath(), "whole.bin");
        UcDownloadTask task = new UcDownloadTask(info, new Callback() {
            @Override
            public void onDownloadTaskSpeedChanged(UcDownloadTask t, int speed) {
                assertTrue(t.getCurSize() <= t.getTotalSize());
                progressCalls.incrementAndGet();
            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask t) {
                successCalls.incrementAndGet();
            }
        });
        assertTrue(task.start());
        runUntilDone(task, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(DownloadTaskState.SUCCESS, task.getState());
        assertEquals(1, successCalls.get());
        assertTrue(progressCalls.get() > 0);
        assertEquals(SIZE, task.getTotalSize());
        assertEquals(SIZE, task.getCurSize());
        assertEquals("bytes=0-", mRanges.get(0));
        assertTrue("split into segments: " + mRanges, mRanges.size() > 1);
        assertArrayEquals(mContent, Files.readAllBytes(new File(mDir, "whole.bin").toPath()));
    }

    @Test
    public void pausedDownloadResumesFromItsRecordInANewTask() throws Exception {
        CreateTaskInfo info = new CreateTaskInfo(url(), mDir.getPath(), "resume.bin");
        info.setMaxConcurrenceSegmentCount(1);
        UcDownloadTask first = new UcDownloadTask(info, new Callback());
        first.start();
        runUntilDone(first, 300 * 1024);
        assertEquals(DownloadTaskState.PAUSE, first.getState());
        long wrote = first.getCurSize();
        assertTrue(wrote > 0 && wrote < SIZE);
        // the pause's record is written on the downloader's file thread (10 s at most)
        DefaultSegmentRecordFileReader record = new DefaultSegmentRecordFileReader(new File(mDir, "resume.bin.dlrec").getPath());
        for (int i = 0; i < 1000 && recorded(record) != wrote; i++) {
            Thread.sleep(10);
        }
        assertEquals(wrote, recorded(record));

        mRanges.clear();
        CreateTaskInfo again = new CreateTaskInfo(url(), mDir.getPath(), "resume.bin");
        again.setMaxConcurrenceSegmentCount(1);
        UcDownloadTask second = new UcDownloadTask(again, new Callback());
        second.start();
        runUntilDone(second, 0);

        assertEquals(DownloadTaskState.SUCCESS, second.getState());
        assertFalse(mRanges.get(0).equals("bytes=0-"));
        assertTrue(mRanges.get(0).startsWith("bytes=" + wrote));
        assertArrayEquals(mContent, Files.readAllBytes(new File(mDir, "resume.bin").toPath()));
    }

    /** The bytes the record file says were written, -1 while there is none. */
    private static long recorded(DefaultSegmentRecordFileReader reader) {
        SegmentRecordFile record = reader.read();
        if (record == null) {
            return -1;
        }
        long wrote = 0;
        for (long[] segment : record.segments) {
            wrote += segment[2];
        }
        return wrote;
    }

    @Test
    public void pausedTaskResumesWhereItsWrittenDataEnds() throws Exception {
        CreateTaskInfo info = new CreateTaskInfo(url(), mDir.getPath(), "same.bin");
        info.setMaxConcurrenceSegmentCount(1);
        UcDownloadTask task = new UcDownloadTask(info, new Callback());
        task.start();
        runUntilDone(task, 200 * 1024);
        assertEquals(DownloadTaskState.PAUSE, task.getState());
        long wrote = task.getCurSize();

        mRanges.clear();
        assertTrue(task.start());
        runUntilDone(task, 0);

        assertEquals(DownloadTaskState.SUCCESS, task.getState());
        assertEquals("bytes=" + wrote + "-" + (SIZE - 1), mRanges.get(0));
        assertArrayEquals(mContent, Files.readAllBytes(new File(mDir, "same.bin").toPath()));
    }

    @Test
    public void serverWithoutRangesGetsOneWholeFileRequest() throws Exception {
        // a longer stale file in its place is replaced, not overwritten in part
        mDir.mkdirs();
        Files.write(new File(mDir, "plain.bin").toPath(), new byte[SIZE + 100]);
        CreateTaskInfo info = new CreateTaskInfo(url().replace("file.bin", "plain.bin"), mDir.getPath(), "plain.bin");
        UcDownloadTask task = new UcDownloadTask(info, new Callback());
        task.start();
        runUntilDone(task, 0);

        assertEquals(DownloadTaskState.SUCCESS, task.getState());
        assertEquals(1, mRanges.size());
        assertEquals(0, task.getSegmentType());
        assertArrayEquals(mContent, Files.readAllBytes(new File(mDir, "plain.bin").toPath()));
    }

    @Test
    public void renameLeavesTheExistingFileAndDownloadsIntoTheNewName() throws Exception {
        mDir.mkdirs();
        byte[] old = "an earlier download".getBytes("UTF-8");
        Files.write(new File(mDir, "keep.bin").toPath(), old);
        CreateTaskInfo info = new CreateTaskInfo(url(), mDir.getPath(), "keep.bin");
        info.existFileOperation = CreateTaskInfo.ExistFileOperation.RENAME;
        UcDownloadTask task = new UcDownloadTask(info, new Callback());
        assertTrue(task.start());
        runUntilDone(task, 0);

        assertEquals(DownloadTaskState.SUCCESS, task.getState());
        assertArrayEquals(old, Files.readAllBytes(new File(mDir, "keep.bin").toPath()));
        assertArrayEquals(mContent, Files.readAllBytes(new File(mDir, "keep(1).bin").toPath()));
    }

    private static class Callback implements UcDownloadTask.IDownloadTaskCallback {
        @Override public void onDownloadTaskStarted(UcDownloadTask task) { }
        @Override public void onDownloadTaskResponse(UcDownloadTask task, boolean firstResp, int respCode,
                HashMap<String, String> headers) { }
        @Override public void onDownloadTaskSpeedChanged(UcDownloadTask task, int speed) { }
        @Override public void onDownloadTaskSuccess(UcDownloadTask task) { }
        @Override public void onDownloadTaskFailed(UcDownloadTask task) { }
        @Override public void onDownloadTaskPause(UcDownloadTask task) { }
        @Override public void onDownloadTaskResume(UcDownloadTask task) { }
        @Override public boolean onInterceptDownloadWorkerRetry(UcDownloadTask task, DownloadWorker worker,
                int errorCode) { return false; }
        @Override public void onDownloadTaskUpdateSegmentType(UcDownloadTask task, int segmentType) { }
        @Override public void onDownloadTaskRedirect(UcDownloadTask task, String redirectUrl) { }
        @Override public void onDownloadTaskRetry(UcDownloadTask task, int retryCount) { }
        @Override public void onTargetFileExist(CreateTaskInfo info) { }
    }
}
