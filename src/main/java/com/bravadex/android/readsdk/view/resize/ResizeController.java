/*
 * Applies a new size of the reading area to the reader's render parameters and collapses bursts of
 * requests. The first request is posted to the UI thread at once. Once a size has been applied,
 * each request cancels the pending run and reposts it 200 ms later, so only the last of a quick
 * series takes effect. A single ResizeTask holds the latest size and callback. A set ResizeHandler
 * may claim the resize; otherwise the page size, and the screen size when the bitmap size changed,
 * are written and handed to changeRenderParams.
 */
package com.bravadex.android.readsdk.view.resize;

import com.bravadex.android.readsdk.api.Reader;
import com.bravadex.android.readsdk.api.ReaderParams;
import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.readsdk.exception.ReadSdkException;
import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.readsdk.util.CommonUtils;
import com.bravadex.android.readsdk.util.SdkUtils;

public class ResizeController {
    private final Reader reader;
    /**
     * -1 means no size has been applied yet. Each run sets these, and they are put back when
     * applying fails.
     */
    private int mOldWidth = -1;
    private int mOldHeight = -1;
    private ResizeHandler resizeHandler;

    /**
     * One instance serves all requests, so setSize overwrites a pending request and removeRunnable
     * can find it.
     */
    private ResizeTask resizeTask = new ResizeTask();

    public ResizeController(Reader reader) {
        this.reader = reader;
        resizeHandler = new NoOpResizeHandler();
    }

    public void setResizeScreenHandler(ResizeHandler resizeHandler) {
        this.resizeHandler = resizeHandler;
    }

    public void onDestroy() {
        CommonUtils.removeRunnable(resizeTask);
    }

    /**
     * Example: after 1080x1920 is applied, requests for 1080x1700 and then 1080x1600 within 200 ms
     * leave a single run, 200 ms after the second, which applies 1080x1600.
     */
    public void requestResize(int width, int height, ResizeCallback callback) {
        resizeTask.setSize(width, height);
        resizeTask.setCallback(callback);
        if (mOldWidth == -1 && mOldHeight == -1) {
            CommonUtils.runOnUiThread(resizeTask);
        } else {
            CommonUtils.removeRunnable(resizeTask);
            CommonUtils.runOnUiThread(resizeTask, 200L);
        }
    }

    private class ResizeTask implements Runnable {
        private int mWidth;
        private int mHeight;
        private ResizeCallback callback;

        public void setSize(int width, int height) {
            this.mWidth = width;
            this.mHeight = height;
        }

        public void setCallback(ResizeCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // A size equal to the last applied one does nothing and calls no callback.
            if (mWidth == mOldWidth && mHeight == mOldHeight) {
                return;
            }
            int oldWidth = mOldWidth;
            int oldHeight = mOldHeight;
            mOldWidth = mWidth;
            mOldHeight = mHeight;

            // 调用前台方法处理
            if (resizeHandler != null) {
                // True means the handler took care of it: the size is still recorded, but the
                // render params stay untouched.
                if (resizeHandler.onResize(mWidth, mHeight, oldWidth, oldHeight)) {
                    return;
                }
            }

            // 调用底层实现获处理
            if (reader != null) {
                ReaderParams readerParams = reader.getRenderParams();
                readerParams.setPageWidth(mWidth);
                if (readerParams.isCoverMode()) {
                    // In cover mode the requested height is ignored. A screen height of 1920 with
                    // a bottom margin of 120 gives a page height of 1800.
                    int coverHeight = (int) (readerParams.getScreenHeight() - readerParams.getBottomMargin());
                    readerParams.setPageHeight(coverHeight);
                } else {
                    readerParams.setPageHeight(mHeight);
                }
                // 重新赋值 bitmap 大小
                if (BitmapManager.getInstance().isSizeChanged()) {
                    // Cached pages are dropped and the screen size takes the bitmap size, which is
                    // reported through onPageSizeSet before the params are applied.
                    reader.getReadController().releaseCache();
                    int bitmapWidth = BitmapManager.getInstance().getBitmapWidth();
                    int bitmapHeight = BitmapManager.getInstance().getBitmapHeight();
                    readerParams.setScreenWidth(bitmapWidth);
                    readerParams.setScreenHeight(bitmapHeight);
                    if (this.callback != null) {
                        this.callback.onPageSizeSet(bitmapWidth, bitmapHeight);
                    }
                }

                try {
                    if (SdkConfig2.DEBUG) {
                        SdkUtils.log("VIEW", "update params by size change w:" + mWidth + ", h:" + mHeight);
                    }
                    // If this throws, the exception is printed, the stored size is restored and
                    // onSizeChanged is not called.
                    reader.changeRenderParams(readerParams);
                    if (this.callback != null) {
                        this.callback.onSizeChanged();
                    }
                } catch (ReadSdkException e) {
                    // Putting the old size back keeps a later request for the same size from being
                    // skipped as unchanged.
                    mOldWidth = oldWidth;
                    mOldHeight = oldHeight;
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * SDK 内部 Size发生改变后的回调
     */
    public interface ResizeCallback {
        /**
         * pageSize 发生改变后的回调
         * <p>
         * 目前的原因是大小改变后重新赋值了{@link BitmapManager}中的Bitmap长宽
         */
        void onPageSizeSet(int pageWidth, int pageHeight);

        /**
         * Size发生改变
         */
        void onSizeChanged();

    }


}
