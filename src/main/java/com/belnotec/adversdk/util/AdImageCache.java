/*
 * Downloads ad images into an app-specific external cache directory and reads them back as
 * bitmaps. Both downloadImage and getCachedBitmap build the same path: the URL's MD5 name under
 * mixed_ad_image_cache. A cached bitmap can therefore be found only after a download has written
 * that file. Every download outcome goes through notifyDownloadResult, which logs and then calls
 * the optional listener. The downloader's many callbacks are absorbed by an empty adapter, so only
 * the file-exists, success and failure events are overridden.
 */
package com.belnotec.adversdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.uc.browser.download.downloader.CreateTaskInfo;
import com.uc.browser.download.downloader.UcDownloader;
import com.uc.browser.download.downloader.impl.DownloadWorker;
import com.uc.browser.download.downloader.impl.UcDownloadTask;

import java.io.File;
import java.util.HashMap;

public class AdImageCache {

    public static void downloadImage(Context context,  String url, final DownloadResultListener listener) {
        if (TextUtils.isEmpty(url)) {
            notifyDownloadResult(false, "Empty url", listener);
            return;
        }

        // Deriving the name from the URL lets getCachedBitmap find the file later with the same
        // computation.
        final String cacheName = toCacheFileName(url);

        // Can be null when external storage is unavailable, and the download is then reported as
        // failed.
        File file = context.getExternalFilesDir("mixed_ad_image_cache");
        if (file == null) {
            notifyDownloadResult(false, "failed: get file dir is invalidate", listener);
            return;
        }

        final File targetFile = new File(file.getAbsolutePath() + File.separator + cacheName);
        // An existing cache file counts as success, and no network request is made.
        if (targetFile.exists()) {
            notifyDownloadResult(true, "File already exist", listener);
            return;
        }

        // The downloader is set up with the context before the task below is built and started.
        UcDownloader.init(context);
        final UcDownloadTask.IDownloadTaskCallback callback = new DownloadCallbackAdapter() {

            @Override
            public void onTargetFileExist(CreateTaskInfo createTaskInfo) {
                // Reported to the listener as a failure, even though a file is present at the
                // target path.
                AdImageCache.notifyDownloadResult(false, "Download target file exist", listener);
            }

            @Override
            public void onDownloadTaskSuccess(UcDownloadTask downloadTask) {
                AdImageCache.notifyDownloadResult(true, "Download success", listener);
            }

            @Override
            public void onDownloadTaskFailed(UcDownloadTask downloadTask) {
                AdImageCache.notifyDownloadResult(false, "failed:" + downloadTask.getLastError(), listener);
            }
        };

        // Directory and file name are passed separately, so the saved file lands at the same path
        // checked above.
        CreateTaskInfo taskInfo = new CreateTaskInfo(url, file.getAbsolutePath(), cacheName);
        UcDownloadTask downloadTask = new UcDownloadTask(taskInfo, callback);
        downloadTask.start();
    }

    /**
     * Single exit point for every outcome. It logs under the MixedAdSDK tag only when AdLog is
     * enabled, and it tolerates a null listener.
     */
    private static void notifyDownloadResult(boolean result, String msg, DownloadResultListener listener) {
        AdLog.logInfoTagged("MixedAdSDK", "Download result " + result+", msg is " + msg);

        if (listener != null) {
            listener.onResult(result, msg);
        }
    }

    /**
     * Returns null for an empty URL, a missing cache directory or a file not yet downloaded.
     * Otherwise it decodes the file synchronously on the calling thread.
     */
    public static Bitmap getCachedBitmap(Context context,  String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }

        String cacheFileName = AdImageCache.toCacheFileName(imageUrl);
        File cacheFileDir = context.getExternalFilesDir("mixed_ad_image_cache");

        if (cacheFileDir == null) {
            return null;
        }

        File cachedFile = new File(cacheFileDir.getAbsolutePath() + File.separator + cacheFileName);
        if (cachedFile.exists()) {
            return decodeBitmapFile(cachedFile);
        } else {
            return null;
        }
    }

    private static Bitmap decodeBitmapFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        Bitmap bm = null;// 初始化
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // ARGB_8888 uses 4 bytes per pixel, so a 100x100 image takes about 40,000 bytes.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 使用最好的质量
        // BitmapFactory returns null when the file cannot be decoded, and that null is passed
        // through to the caller.
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);

        return bm;
    }

    private static String toCacheFileName(String url) {
        String md5UrlString = Md5Utils.getMD5(url);
        return md5UrlString;
    }

    /**
     * result is true on a completed download or when the file was already cached, and msg carries
     * the reason text.
     */
    public interface DownloadResultListener {
        void onResult(boolean result, String msg);
    }

    /**
     * No-op implementation of every downloader callback, so the anonymous subclass above overrides
     * only the events it reports. Retry interception returns false.
     */
    private static class DownloadCallbackAdapter implements UcDownloadTask.IDownloadTaskCallback {
        @Override
        public void onDownloadTaskStarted(UcDownloadTask downloadTask) {

        }

        @Override
        public void onTargetFileExist(CreateTaskInfo createTaskInfo) {

        }

        @Override
        public void onDownloadTaskSuccess(UcDownloadTask downloadTask) {

        }

        @Override
        public void onDownloadTaskFailed(UcDownloadTask downloadTask) {

        }

        @Override
        public void onDownloadTaskPause(UcDownloadTask downloadTask) {

        }

        @Override
        public void onDownloadTaskResume(UcDownloadTask downloadTask) {

        }

        @Override
        public void onDownloadTaskResponse(UcDownloadTask downloadTask, boolean firstResp, int respCode, HashMap<String, String> httpResponseHeaders) {

        }

        @Override
        public void onDownloadTaskUpdateSegmentType(UcDownloadTask downloadTask, int segmentType) {

        }

        @Override
        public void onDownloadTaskRedirect(UcDownloadTask downloadTask, String newLocation) {

        }

        @Override
        public boolean onInterceptDownloadWorkerRetry(UcDownloadTask downloadTask, DownloadWorker downloadWorker, int errorCode) {
            return false;
        }

        @Override
        public void onDownloadTaskRetry(UcDownloadTask downloadTask, int retryCount) {

        }

        @Override
        public void onDownloadTaskSpeedChanged(UcDownloadTask downloadTask, int speed) {

        }
    }
}
