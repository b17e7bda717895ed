/*
 * Loads images for pages of a Reader, first from the shared loader's bitmap memory cache and
 * otherwise through an asynchronous load, and hands each result to the caller's ResultCallback.
 * Each request becomes a LoadTask held in pendingTasks until it completes or fails. cancelAll
 * empties the list and marks every listed task cancelled, so results that arrive later are
 * dropped. A result that did not come from the cache also refreshes the page at the task's
 * MarkInfo through Reader.updatePageContent.
 */
package com.norveza.android.reader.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.readsdk.fetch.ResultCallback;
import com.bravadex.android.readsdk.extension.image.ImageLoadCallback;
import com.bravadex.android.readsdk.extension.image.ImageResult;
import com.norveza.android.reader.ReaderConfig;
import com.norveza.android.reader.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 阅读视图所使用的图片加载类
 */
public class ImageViewLoaderHelper {
    private static final boolean DEBUG = ReaderConfig.DEBUG;

    private Reader mReader;
    /**
     * Copy-on-write, so cancelAll can take a snapshot while tasks remove themselves as they
     * finish.
     */
    private List<Cancelable> pendingTasks = new CopyOnWriteArrayList<>();
    private interface Cancelable {
        void cancel();
    }

    public ImageViewLoaderHelper(Reader reader) {
        mReader = reader;
    }

    class LoadTask implements ImageLoadCallback, Cancelable {

        private MarkInfo pagePosition;
        private ResultCallback callback;
        /**
         * Atomic so a cancel set from one thread is seen by a load callback running on another.
         */
        private AtomicBoolean cancelled = new AtomicBoolean(false);

        LoadTask(MarkInfo markInfo, ResultCallback callback) {
            this.pagePosition = markInfo;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            cancelled.set(true);
        }

        @Override
        public void onImageLoaded(ImageResult result) {
            // A cancelled task neither calls back nor refreshes the page; cancelAll has already
            // taken it out of the list.
            if (cancelled.get()) {
                return;
            }
            callback.onResult(result);
            pendingTasks.remove(this);
            if (!result.loaded) {//非缓存命中时刷新页面内容
                mReader.updatePageContent(pagePosition);
            }
        }

        @Override
        public void onImageFailed() {
            // Failure only drops the task; the caller's ResultCallback is never invoked for it.
            pendingTasks.remove(this);
        }
    }

    /**
     * 读取图片
     */
    public void loadImage(String imageUrl, int width, int height, MarkInfo markInfo, ResultCallback callback) {
        // A null or empty URL returns without creating a task or calling back.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        LoadTask task = new LoadTask(markInfo, callback);
        pendingTasks.add(task);
        loadImageInternal(imageUrl, width, height, task);
    }

    private void loadImageInternal(final String imageUrl, int width, int height, final LoadTask task) {
        final ImageRequest request = new ImageRequest(imageUrl, width, height);
        // Memory-cache lookup keyed by request.toString(), which ends with the possibly halved
        // width and height, so the same URL at another size misses.
        Bitmap bitmap = com.bravadex.android.core.imageloader.api.ImageLoader.getInstance()
                .getBitmap(request.toString());
        if (DEBUG) {
            LogUtil.log("ReaderLiteImageViewLoaderHelper", "loadImage:bitmap=" + bitmap);
        }
        if (bitmap != null) {
            ImageResult result = new ImageResult();
            result.drawable = new BitmapDrawable(bitmap);
            result.loaded = true;
            result.data = imageUrl;
            result.bitmap = bitmap;
            // A cache hit calls back synchronously with loaded true, so no page refresh follows.
            task.onImageLoaded(result);
        } else {
            com.bravadex.android.core.imageloader.api.ImageLoader.getInstance().load(request, new OnLoadImageListener() {
                @Override
                public void onLoadImage(Object emitter, ImageLoadResult loadResult) {
                    // A null result or one without a drawable counts as failure.
                    if (loadResult == null || loadResult.drawable == null) {
                        task.onImageFailed();
                        return;
                    }
                    final ImageResult result = new ImageResult();
                    result.drawable = loadResult.drawable;
                    result.loaded = false;
                    result.data = imageUrl;
                    result.bitmap = loadResult.bitmap;
                    task.onImageLoaded(result);
                }
            });
        }
    }

    public void cancelAll() {
        // Snapshot then clear before cancelling, so tasks that finish meanwhile find nothing left
        // to remove.
        List<Cancelable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Cancelable task : tasks) {
            task.cancel();
        }
    }

}
