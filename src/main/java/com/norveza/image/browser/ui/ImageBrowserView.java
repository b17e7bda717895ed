/*
 * Shows a single full-screen image page: a zoomable image view over a black background, with
 * loading and load-error tips. loadImage stores the URL and calls reloadImage, which sends the
 * ImageLoader a request carrying referer and User-Agent headers. BrowserLoadListener places the
 * result in the view as a GIF, as a subsampled cached file or as a bitmap that may be downscaled.
 * imageLoadCallback then notifies finish listeners, updates the tips and retries a failure once
 * before showing the error. The open and close animations move the image between a given rect and
 * its fitted place while the background alpha fades.
 */
package com.norveza.image.browser.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravadex.android.core.imageloader.ImageLoadRequest;
import com.bravadex.android.core.imageloader.api.DisplayOptions;
import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.core.imageloader.api.OnLoadImageListener;
import com.bravadex.android.core.imageloader.model.ImageLoadResult;
import com.bravadex.android.gif.GifDrawable;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.utils.BitmapUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.ui.viewpager.ViewPagerItem;
import com.norveza.controller.ui.R;
import com.norveza.image.browser.CachedFileLookup;
import com.norveza.image.browser.ImageRequest;
import com.norveza.support.global.app.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageBrowserView extends FrameLayout implements ViewPagerItem {

    private static final boolean DEBUG = AppConfig.DEBUG;

    private Drawable mBackground;
    /**
     * Kept here instead of being passed to View, so taps reach it only through the single-tap
     * handler, once the image has loaded or the load has failed.
     */
    private OnClickListener mOnClickListener;
    /**
     * Set by loadImage and read by every reloadImage call, including the automatic retry and
     * tap-to-reload.
     */
    private String mImageUrl = null;
    private String referer = null;                   // Referer
    private String userAgent = null;                 // User-Agent

    public ZoomImageView zoomImageView = null;
    private View loadingLayout = null;
    private View reloadLayout = null;                // 显示加载失败布局，含图标和文字
    private TextView reloadText = null;              // 重新加载文字
    private View touchCloseView = null;              // 点击重新加载
    private View tipLayout = null;                   // 显示提示布局，含加载中loading或者加载错误状态
    /**
     * Set by showLoadError and cleared when a reload starts; it gates tap-to-reload and the
     * single-tap click.
     */
    private boolean loadFailed = false;              // 是否加载失败
    /**
     * Reset to 0 by loadImage, so each new URL gets at most one automatic retry.
     */
    private int retryCount = 0;                      // 重试计数
    private ImageLoader imageLoader = null;

    /**
     * Receives decoded images and places them in zoomImageView; its placeholder is cleared on a
     * failed load and on recycle.
     */
    private DisplayOptions loadListener = new BrowserLoadListener();

    /**
     * When true, the next reloadImage hides all tips and then clears this flag.
     */
    public boolean runOpenAnimation = false;

    /**
     * Created on first use as a copy-on-write list, so a listener can remove itself inside
     * onFinish without breaking the loop.
     */
    private List<OnImageLoadListener> finishListeners;

    private OnLoadImageListener imageLoadCallback = new OnLoadImageListener() {
        @Override
        public void onLoadImage(Object data, ImageLoadResult result) {
            // A null result counts as a failure, and finish listeners are told before any tip or
            // retry state changes.
            boolean loadSuc = result != null && result.succeed;
            if (finishListeners != null) {
                for (OnImageLoadListener l : finishListeners) {
                    if (l != null) {
                        l.onFinish(loadSuc);
                    }
                }
            }

            if (loadSuc) {
                boolean isDiskFile;
                // Cached-file results are decoded by the subsampling view, and
                // SubsamplingEventListener hides the tip when decoding finishes, so the tip stays
                // up here; any other success hides it at once.
                if (result.useCachedFile) {
                    data = String.valueOf(data);
                    File file = CachedFileLookup.findCachedFile((String) data);
                    isDiskFile = file != null;
                } else {
                    isDiskFile = false;
                }

                // 从缓存文件加载时，加载提示在图片加载完成后隐藏
                if (isDiskFile) {
                    setLoadingTipVisible(true);
                } else {
                    setLoadingTipVisible(false);
                }

            } else {
                if (DEBUG)
                    Log.e("ImageBrowseView", "Failed to load bitmap...");

                // 释放原图占用内存
                loadListener.setPlaceholder(null);

                // On failure the placeholder is dropped, the loader is cleared if one is set, and
                // a garbage collection is requested, all before deciding whether to retry.
                if (imageLoader != null)
                    imageLoader.clear();

                System.gc();

                // 按重试计数决定是重新加载还是显示错误
                boolean needRetry = retryCount < 1;
                // On the first failure retryCount is 0, so reloadImage runs and the count becomes
                // 1 if it started; a second failure then shows the error layout. With an empty
                // URL, reloadImage shows the error itself and returns false, which leaves the
                // count at 0.
                if (needRetry) {
                    if (DEBUG)
                        Log.d("ImageBrowseView", "Retry to load the bitmap...");
                    boolean canRetry = reloadImage();
                    if (canRetry)
                        retryCount++;

                } else {
                    showLoadError();
                }
            }
        }
    };

    public ImageBrowserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_browser_view, this);

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_imageview);
        loadingLayout = findViewById(R.id.image_loading_layout);
        reloadLayout = findViewById(R.id.reload_layout);
        reloadText = (TextView) findViewById(R.id.reload_text);
        touchCloseView = findViewById(R.id.touch_close_view);
        tipLayout = findViewById(R.id.image_tip_layout);

        zoomImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        zoomImageView.setPendingCenter(0.8f, 3.0f);
        // 是否支持双击缩放
        zoomImageView.setDoubleTapEnabled(true);
        zoomImageView.setSingleTapListener(new ImageViewTouch.OnSingleTapListener() {

            @Override
            public void onSingleTap() {
                // 如果图片已加载或者加载失败，响应单击
                if ((isImageZoomed() || loadFailed) && mOnClickListener != null) {
                    mOnClickListener.onClick(ImageBrowserView.this);
                }
            }

        });
        touchCloseView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual reload leaves retryCount as it is, so once the automatic retry has been
                // used, a further failure goes straight to the error layout.
                if (loadFailed) {
                    reloadImage();
                }
            }
        });
        initBackground();
        zoomImageView.setOnImageEventListener(new SubsamplingEventListener());
    }

    private void initBackground() {
        mBackground = new ColorDrawable(Color.BLACK);
        // setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(mBackground);
        } else {
            setBackgroundDrawable(mBackground);
        }
    }

    /**
     * Alpha runs from 0 to 255 and applies to the current background, which is the black
     * ColorDrawable unless it has been replaced.
     */
    public void setBackgroundAlpha(int alpha) {
        getBackground().setAlpha(alpha);
    }

    public void setOpenImageAnimationListener(ZoomImageView.OpenAnimatorListener listener) {
        zoomImageView.setOpenImageAnimationListener(listener);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    public void setOnSetImageBitmapListener(ZoomImageView.BitmapSetListener l) {
        zoomImageView.setOnSetImageBitmapListener(l);
    }

    public void setOnLayoutChangeListener(ImageViewTouchBase.OnLayoutChangeListener l) {
        zoomImageView.setOnLayoutChangeListener(l);
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setUA(String userAgent) {
        this.userAgent = userAgent;
    }

    public Matrix getImageViewMatrix() {
        if (zoomImageView != null) {
            return zoomImageView.getImageViewMatrix();
        }
        return null;
    }

    public View getImageView() {
        return zoomImageView;
    }

    /**
     * Returns null unless the view holds a BitmapDrawable, so a GIF gives null.
     */
    public Bitmap getImageViewBitmap() {
        if (zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return null;
    }

    public void setZoomImageShow(boolean show) {
        if (zoomImageView != null) {
            // INVISIBLE rather than GONE keeps the view laid out, so its size and matrix stay
            // usable while it is hidden.
            zoomImageView.setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    public void setRunOpenAnimation(boolean open) {
        runOpenAnimation = open;
    }

    public void zoomTo(float scale, float durationMs) {
        if (zoomImageView != null) {
            zoomImageView.zoomTo(scale, durationMs);
        }
    }

    @Override
    public void recycle() {
        if (zoomImageView != null) {
            Drawable drawable = zoomImageView.getDrawable();
            if (DEBUG) {
                Log.d("ImageBrowseView", "ImageBroweView#recycle(), drawable = "
                        + drawable);
            }
            loadListener.setPlaceholder(null);
            zoomImageView.setImageDrawable(null);
        }
    }

    public boolean isImageZoomed() {
        // The loaded state is whatever ZoomImageView.isImageLoaded reports; isImageLoaded below
        // only forwards to this method.
        return zoomImageView != null && zoomImageView.isImageLoaded();
    }

    private void showLoadError() {
        if (DEBUG) {
            Log.e("ImageBrowseView",
                    "onLoadImageFailed, show the error layout, url = "
                            + mImageUrl);
        }
        // The spinner is hidden but the tip container is shown, and buildErrorText tints the
        // second string.
        reloadLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        tipLayout.setVisibility(View.VISIBLE);
        loadFailed = true;
        Spanned message = buildErrorText(getResources().getString(R.string.image_loaderror),
                getResources().getString(R.string.image_loaderror_click));
        reloadText.setText(message);
    }

    /**
     * 加载并显示图片
     */
    public void loadImage(String url, String type) {
        // Each call starts fresh: the URL is replaced and the retry count is reset before loading.
        mImageUrl = url;
        retryCount = 0;
        reloadImage();
    }

    public boolean isImageLoaded() {
        return isImageZoomed();
    }

    /**
     * 每次加载结束（成功或失败）时通知；监听可在回调中移除自己
     */
    public void addOnImageLoadListener(OnImageLoadListener listener) {
        // Duplicates are kept and each copy is called; null entries are skipped when listeners are
        // notified.
        if (finishListeners == null) {
            finishListeners = new CopyOnWriteArrayList<>();
        }
        finishListeners.add(listener);
    }

    public void removeOnImageLoadListener(OnImageLoadListener listener) {
        if (finishListeners != null) {
            finishListeners.remove(listener);
        }
    }

    /**
     * 打开动画开始前：图片和黑色背景先不显示
     */
    public void prepareOpenAnimation() {
        // Call this before playOpenAnimation, which makes the image visible again and fades the
        // alpha from 0 to 255.
        setZoomImageShow(false);
        setBackgroundAlpha(0);
    }

    /**
     * 图片从 rect（本视图坐标）放大到适配位置，背景同时渐显
     */
    public void playOpenAnimation(Rect rect) {
        setZoomImageShow(true);
        zoomImageView.playOpenAnimation(rect);
        fadeBackground(0, 255);
    }

    public void cancelOpenAnimation() {
        // Restores the final open state: image visible and background fully opaque.
        zoomImageView.cancelAnimation();
        setZoomImageShow(true);
        setBackgroundAlpha(255);
    }

    public boolean isAnimating() {
        return zoomImageView.isAnimating();
    }

    /**
     * 图片缩回 rect，背景同时渐隐，结束时执行 end；不能开始时返回 false
     */
    public boolean playCloseAnimation(Rect rect, Runnable end) {
        boolean started = zoomImageView.playCloseAnimation(rect, end);
        // The background fades only when the image animation actually started, so a refused close
        // leaves the page unchanged.
        if (started) {
            fadeBackground(255, 0);
        }
        return started;
    }

    private void fadeBackground(int from, int to) {
        // A new 300 ms integer animator is created on each call, and it writes each value to
        // setBackgroundAlpha.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundAlpha((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * 重新加载当前图片
     */
    public boolean reloadImage() {
        // Fields are copied to locals so the request uses the values current at this moment.
        String url = mImageUrl;
        final String referer = this.referer;
        final String UA = this.userAgent;
        boolean invalid = TextUtils.isEmpty(url);
        if (DEBUG)
            Log.i("ImageBrowseView", "loadImageByUrl   url = " + url + "   invalid = " + invalid);
        if (invalid) {
            // 如果链接为空，显示错误
            showLoadError();
            // 结束加载过程
            return false;
        }

        // 需要跳过loadingTip显示逻辑
        if (!runOpenAnimation) {
            setLoadingTipVisible(true);
        } else {
            // With runOpenAnimation set, all tips are hidden for this one load and the flag is
            // cleared, so later reloads show the loading tip again.
            loadingLayout.setVisibility(View.INVISIBLE);
            reloadLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.INVISIBLE);
            runOpenAnimation = false;
        }

        // Cleared before the request, so taps during loading are not treated as reload requests.
        loadFailed = false;

        // 下载图片，到图片管理那里
        if (imageLoader != null) {
            HeaderImageRequest request = new HeaderImageRequest(url, referer, UA);
            imageLoader.load(request, loadListener, imageLoadCallback);
        }

        // Returns true whenever the URL is non-empty, even when no loader is set and no request
        // was sent.
        return true;
    }

    private void setLoadingTipVisible(boolean isVisible) {
        // Showing turns the spinner on, turns the error off and makes the container visible;
        // hiding only hides the container and leaves its children as they were.
        if (isVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.INVISIBLE);
            tipLayout.setVisibility(View.VISIBLE);
        } else {
            tipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Image load request that carries the referer and User-Agent headers.
     */
    private static class HeaderImageRequest extends ImageLoadRequest {

        private final String mUrl;
        private final String referer;
        private final String userAgent;
        private final HashMap<String, String> headers = new HashMap<>();

        public HeaderImageRequest(String url, String referer, String userAgent) {
            this.mUrl = url;
            this.referer = referer;
            this.userAgent = userAgent;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public Map<String, String> getHeader() {
            // The same map is returned on every call; a header is added only when its value is
            // non-empty, and repeated calls overwrite the same keys.
            if (!TextUtils.isEmpty(referer))
                headers.put("referer", referer);
            if (!TextUtils.isEmpty(userAgent))
                headers.put("User-Agent", userAgent);
            return headers;
        }
    }

    /**
     * 根据屏幕分辨率缩放大图的图片加载回调实现
     */
    private class BrowserLoadListener extends DisplayOptions {

        /**
         * There are three outcomes: a GIF goes straight to the view, a cached-file result is shown
         * through a subsampled ImageRequest, and any other drawable is set after optional
         * downscaling. A null result or a null drawable changes nothing.
         */
        @Override
        public void onImageLoaded(ImageLoadResult result) {
            if (result == null)
                return;

            Drawable drawable = result.drawable;

            if (drawable instanceof GifDrawable) {
                zoomImageView.setImageDrawable(drawable);

            } else if (result.useCachedFile) {
                // 从缓存文件加载图片
                File file = CachedFileLookup.findCachedFile(String.valueOf(result.data));
                // With no existing file the view is left unchanged.
                if (file == null)
                    return;
                ImageRequest request = ImageRequest.of(Uri.fromFile(file));
                zoomImageView.setImage(request);

            } else if (drawable != null) {
                // 宽高都大于屏幕两倍时，才进行scale
                if (drawable instanceof BitmapDrawable) {
                    // Any error during scaling is swallowed, and the unscaled drawable is shown.
                    try {

                        Bitmap finalBitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (finalBitmap != null) {
                            int originWidth = finalBitmap.getWidth();
                            int originHeight = finalBitmap.getHeight();

                            int scaledWidth = DisplayUtils.getScreenWidth(getContext());
                            int scaledHeight = DisplayUtils.getScreenHeight(getContext());

                            // Both sides must be more than twice the screen size. On a 1080 by
                            // 1920 screen, a 4000 by 6000 bitmap passes and becomes 1080 by 1620,
                            // keeping its ratio, while a 4000 by 3000 bitmap is left alone.
                            if (originWidth > scaledWidth * 2 && originHeight > scaledHeight * 2) {
                                // 缩放至屏幕宽度，高度按图片的比例来计算
                                scaledHeight = (int) (scaledWidth * ((float) originHeight / originWidth));
                                finalBitmap = BitmapUtils.scaleBitmap(finalBitmap, scaledWidth, scaledHeight);
                                if (finalBitmap != null) {
                                    drawable = new BitmapDrawable(finalBitmap);
                                }
                            }

                        }
                    } catch (Throwable throwable) {
                    }
                }

                zoomImageView.setImageDrawable(drawable);
            }
        }

        @Override
        public boolean isSupportGif() {
            // Lets the loader deliver GifDrawable results, which the first branch above handles.
            return true;
        }
    }

    /**
     * Completes the cached-file path: once the subsampling view has decoded the file, the tip is
     * hidden and the initial zoom animation starts.
     */
    private class SubsamplingEventListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {
        @Override
        public void onImageLoaded() {
            super.onImageLoaded();
            setLoadingTipVisible(false);
            zoomImageView.animateInitialZoom();
        }
    }

    public interface OnImageLoadListener {

        /**
         * Called from imageLoadCallback before tips and retries are handled.
         */
        void onFinish(boolean loadSuc);
    }

    protected static Spanned buildErrorText(String part1, String part2) {
        SpannableStringBuilder builder = new SpannableStringBuilder(
                part1 + part2);
        // Only part2 is colored: for a 4-character part1 and a 6-character part2, the span covers
        // characters 4 through 9 and does not grow when text is inserted at its edges.
        builder.setSpan(new ForegroundColorSpan(
                        SkinResourceUtils.getColor(com.norveza.skin.R.color.c9_1)), part1.length(),
                part1.length() + part2.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
