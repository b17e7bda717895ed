/*
 * Keeps a process-wide pool of full-screen ARGB_8888 bitmaps sized to the screen's short and long
 * sides, held through weak references so the garbage collector can still reclaim them. Callers
 * obtain three bitmaps at a time. onPause marks the manager paused, and onDestroy then posts a
 * trim on a handler that drops entries beyond the maximum cache count. Every fetch clears the
 * paused flag and cancels any pending trim, so a trim only runs if no fetch happened after the
 * pause.
 */
package com.bravadex.android.readsdk.page;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.util.LazyValue;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * 用作缓存bitmap的管理类。 采取了弱引用方式，并且管理类可以控制最多缓存的bitmap。
 */
public class BitmapManager {

    private static final boolean DEBUG = SdkConfig2.DEBUG;

    /**
     * A lazily created singleton served by getInstance; newInstance ignores its arguments.
     */
    private static LazyValue<BitmapManager> instancePool = new LazyValue<BitmapManager>() {
        @Override
        protected BitmapManager newInstance(Object... args) {
            return new BitmapManager();
        }
    };

    private int mBitmapWidth, mBitmapHeight;

    private Handler mHandler;

    /**
     * The number of entries kept when trimming; setMaxCacheCount clamps it to the range 0 to 3.
     */
    private int maxCacheCount = 2;

    /**
     * Index i holds the i-th bitmap handed out by each fetch. A cleared or recycled entry is
     * replaced at the same index, so positions stay stable.
     */
    private final List<WeakReference<Bitmap>> bitmapRefs = new ArrayList<WeakReference<Bitmap>>();

    /**
     * 调用onPause后设为true，重新获取bitmap时设为false
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * 当需要清除缓存bitmap的时候，就可以开启一个runnable来清除缓存。
     */
    private Runnable clearCacheRunnable = new Runnable() {
        @Override
        public void run() {
            clearCacheIfNeeded();
        }
    };

    /**
     * Width is the screen's short side and height the long side, so the pool is always
     * portrait-shaped whatever the current rotation.
     */
    private BitmapManager() {
        mBitmapWidth = SdkUtils.getScreenShortSide(SdkConfig2.getAppContext());
        mBitmapHeight = SdkUtils.getScreenLongSide(SdkConfig2.getAppContext());
    }

    public int getBitmapWidth() {
        return mBitmapWidth;
    }

    public int getBitmapHeight() {
        return mBitmapHeight;
    }

    public static BitmapManager getInstance() {
        return instancePool.get();
    }

    /**
     * 设置缓存的bitmap最大个数，最少0个，最多3个。
     */
    public void setMaxCacheCount(int maxCacheCount) {
        if (maxCacheCount < 0) {
            maxCacheCount = 0;
        } else if (maxCacheCount > 3) {
            maxCacheCount = 3;
        }
        this.maxCacheCount = maxCacheCount;
    }

    /**
     * 回收超出最大缓存个数的bitmap。
     */
    public void onDestroy() {
        scheduleClearCache();
    }

    /**
     * 准备管理图片缓存
     */
    private synchronized void scheduleClearCache() {
        // Does nothing unless onPause was called first. If no handler exists yet, one is made on
        // the main looper. Removing the callback before posting keeps at most one trim pending.
        if (!paused.get()) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.removeCallbacks(clearCacheRunnable);
        mHandler.post(clearCacheRunnable);
    }

    /**
     * 看看是否需要清除缓存的bitmap
     */
    private synchronized void clearCacheIfNeeded() {
        // Rechecked because a fetch between posting and running clears the flag, and the trim must
        // then be skipped.
        if (!paused.get()) {
            return;
        }
        int size = bitmapRefs.size();
        if (DEBUG) {
            SdkUtils.log("BitmapManager.clearCacheIfNeed start,size=" + size);
        }
        if (size <= maxCacheCount) {
            return;
        }

        // Removes from the end down to index maxCacheCount; for example, size 3 with a maximum of
        // 2 removes only index 2. Walking backwards keeps the lower indices valid while removing.
        for (int i = size - 1; i >= maxCacheCount; i--) {
            Bitmap bmp = bitmapRefs.get(i).get();
            recycleBitmap(bmp);
            this.bitmapRefs.remove(i);
        }
        if (DEBUG) {
            SdkUtils.log("BitmapManager.clearCacheIfNeed end,size=" + bitmapRefs.size());
        }
    }

    /**
     * 带透明通道的bitmap
     *
     * @return List<Bitmap> [bitmap, bitmap,bitmap]
     */
    public synchronized List<Bitmap> obtainAlphaBitmaps() {
        // Both obtain methods draw the same three pool entries and differ only in the alpha flag
        // they set, so live bitmaps returned by one are the same objects the other returns.
        checkSizeChanged();
        return fetchBitmaps(mBitmapWidth, mBitmapHeight,
                Bitmap.Config.ARGB_8888, 3, true);
    }

    /**
     * 不透明的bitmap
     *
     * @return List<Bitmap> [bitmap, bitmap,bitmap]
     */
    public synchronized List<Bitmap> obtainOpaqueBitmaps() {
        checkSizeChanged();
        return fetchBitmaps(mBitmapWidth, mBitmapHeight,
                Bitmap.Config.ARGB_8888, 3, false);
    }

    /**
     * 记录一下此时处于暂停状态
     */
    public void onPause() {
        setPaused(true);
    }

    private void setPaused(boolean paused) {
        if (DEBUG) {
            if (paused) {
                SdkUtils.log("BitmapManager.setHasPaused===true");
            }
        }
        this.paused.set(paused);
    }

    private List<Bitmap> fetchBitmaps(int bit_W, int bit_H, Bitmap.Config bmpconfig, int count, boolean hasAlpha) {
        if (DEBUG) {
            SdkUtils.log("BitmapManager.getBitmapList===start");
        }
        // If neither a fetch nor a trim has created the handler yet, it is made on the calling
        // thread's looper.
        if (mHandler == null) {
            mHandler = new Handler(Looper.myLooper());
        }
        // 如果正在等待清除缓存的bitmap，那么就取消掉它。
        mHandler.removeCallbacks(clearCacheRunnable);
        // 说明这个activity是工作状态的，那么就设置一下hasPaused为false
        setPaused(false);
        int currentSize = bitmapRefs.size();
        if (DEBUG) {
            SdkUtils.log("BitmapManager.getBitmapList==currentSize=" + currentSize
                    + ":::" + count);
        }
        // Missing slots up to count are filled first; for example, with one cached entry and count
        // 3, two new bitmaps are created and appended.
        if (currentSize < count) {
            // 只有当前缓存不满足bitmap数量的时候才进行补充。
            for (int i = currentSize; i < count; i++) {
                Bitmap bitmap = createBitmap(bit_W, bit_H, bmpconfig);
                bitmapRefs.add(new WeakReference<>(bitmap));
            }
        }
        List<Bitmap> bitmapList = new ArrayList<>();
        // The returned list holds strong references, so the bitmaps stay alive while the caller
        // keeps the list. The alpha flag is reset on each call.
        for (int i = 0; i < count; i++) {
            WeakReference<Bitmap> bmpRef = bitmapRefs.get(i);
            Bitmap bitmap = bmpRef.get();
            if (bitmap == null || bitmap.isRecycled()) {
                // 说明缓存的bitmap被回收了
                if (DEBUG) {
                    SdkUtils.log("BitmapManager.bitmap is null");
                }
                bitmap = createBitmap(bit_W, bit_H, bmpconfig);
                bmpRef = new WeakReference<>(bitmap);
                bitmapRefs.set(i, bmpRef);
            }
            bitmap.setHasAlpha(hasAlpha);
            bitmapList.add(bitmap);
        }
        if (DEBUG) {
            SdkUtils.log("BitmapManager.getBitmapList===end");
        }
        return bitmapList;
    }

    private Bitmap createBitmap(int w, int h, Bitmap.Config config) {
        return Bitmap.createBitmap(w, h, config);
    }

    /**
     * When either screen side differs from the stored size, the whole pool is dropped and the new
     * size is stored, so the following fetch recreates every entry.
     */
    private void checkSizeChanged() {
        int w = SdkUtils.getScreenShortSide(SdkConfig2.getAppContext());
        int h = SdkUtils.getScreenLongSide(SdkConfig2.getAppContext());
        if (w != mBitmapWidth || h != mBitmapHeight) {
            for (WeakReference<Bitmap> ref : bitmapRefs) {
                Bitmap bmp = ref.get();
                recycleBitmap(bmp);
            }
            bitmapRefs.clear();
            mBitmapWidth = w;
            mBitmapHeight = h;
        }
    }

    /**
     * Performs the same comparison as checkSizeChanged but changes no state.
     */
    public boolean isSizeChanged() {
        int w = SdkUtils.getScreenShortSide(SdkConfig2.getAppContext());
        int h = SdkUtils.getScreenLongSide(SdkConfig2.getAppContext());
        if (w != mBitmapWidth || h != mBitmapHeight) {
            return true;
        }
        return false;
    }

    /**
     * Explicit recycling happens only on API level 10 or lower; on newer releases, entries are
     * simply dropped and left to the garbage collector.
     */
    private void recycleBitmap(Bitmap bmp) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 只在2.3及以下的系统手动释放bitmap
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
    }
}
