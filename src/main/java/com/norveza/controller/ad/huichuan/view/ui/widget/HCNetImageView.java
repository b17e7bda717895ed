/*
 * An ImageView that loads an image from a url on a background task and shows it. When the load
 * fails, it falls back to the placeholder resource, then the placeholder bitmap, and finally hides
 * itself. Loader results are posted to the UI thread through DisplayUtils.runOnUiThread before
 * they touch the view. The optional listener hears each outcome, with a flag that tells a network
 * image apart from a placeholder.
 */
package com.norveza.controller.ad.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norveza.controller.ad.huichuan.utils.AsyncTaskRunner;
import com.norveza.controller.ad.huichuan.utils.DisplayUtils;
import com.norveza.controller.ad.huichuan.utils.image.ImageLoadCallback;
import com.norveza.controller.ad.huichuan.utils.image.ImageLoader;

/**
 * 可加载网络图片的ImageView
 */
public class HCNetImageView extends ImageView {
    /**
     * 加载图片完成通知listener
     */
    public interface OnImageLoadListener {
        /**
         * 加载完成回调
         *
         * @param isNetImage true:网络图片，false:占位图
         * @param bitmap     加载的图片
         */
        void onComplete(boolean isNetImage, Bitmap bitmap);
    }

    // 占位图片
    private Bitmap placeHolderBitmap;
    /**
     * Zero means no resource placeholder. When it is set, it takes precedence over
     * placeholderBitmap.
     */
    private int    placeHolderResId;

    // 加载图片完成
    private OnImageLoadListener loaderListener;
    // Set when a failed load hid the view; a later successful load shows it again only then.
    private boolean hiddenByFailure;
    // The url of the latest load; an earlier load that finishes later is not shown.
    private String currentUrl;

    public HCNetImageView(Context context) {
        super(context);
    }

    public HCNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置加载失败时占位图片
     *
     * @param bitmap 占位图片
     */
    public void setPlaceHolderImage(Bitmap bitmap) {
        placeHolderBitmap = bitmap;
        // The placeholder is shown at once, before any load starts.
        setBitmap(placeHolderBitmap);
    }

    /**
     * 设置加载失败时占位图片
     *
     * @param resid 占位图片resid
     */
    public void setPlaceHolderImage(int resid) {
        placeHolderResId = resid;
        setImageResource(placeHolderResId);
    }

    /**
     * 设置加载完成监听
     *
     * @param listener 加载完毕后需要处理的事情
     */
    public void setNetImageLoaderListener(OnImageLoadListener listener) {
        loaderListener = listener;
    }

    /**
     * 加载网络图片
     *
     * @param url 图片url
     */
    public void loadNetImage(final String url) {
        // currentUrl is recorded before the empty check, so an empty url also makes any pending
        // earlier success be dropped.
        currentUrl = url;
        if (TextUtils.isEmpty(url)) {
            showPlaceHolder();
            return;
        }
        AsyncTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                ImageLoader.load(url, new ImageLoadCallback() {
                    @Override
                    public void onError(Throwable e, String msg) {
                        showPlaceHolder();
                    }

                    @Override
                    public void onSuccess(byte[] data, int from) {
                        final Bitmap bitmap = DisplayUtils.bytesToBitmap(data);
                        // When the data cannot be decoded, nothing is shown and the listener is
                        // not called.
                        if (bitmap == null || bitmap.isRecycled()) {
                            return;
                        }
                        DisplayUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For example, if a load of A is followed by a load of B, an A
                                // bitmap that arrives after B was requested is dropped.
                                if (!url.equals(currentUrl)) {
                                    return;
                                }
                                if (hiddenByFailure) {
                                    hiddenByFailure = false;
                                    setVisibility(VISIBLE);
                                }
                                setBitmap(bitmap);
                                if (loaderListener != null) {
                                    loaderListener.onComplete(true, bitmap);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    // 显示占位图
    private void showPlaceHolder() {
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Preference order: the resource placeholder, then the bitmap placeholder, and
                // then hiding the view.
                if (placeHolderResId > 0) {
                    setImageResource(placeHolderResId);
                } else if (placeHolderBitmap != null) {
                    setBitmap(placeHolderBitmap);
                } else {
                    hiddenByFailure = true;
                    setVisibility(GONE);
                }

                // The listener receives false and a null bitmap in all three fallback cases.
                if (loaderListener != null) {
                    loaderListener.onComplete(false, null);
                }
            }
        });
    }

    // 更新图片
    protected void setBitmap(Bitmap bitmap) {
        // Subclasses override this hook to change how loaded and bitmap placeholder images are
        // drawn.
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }
}
