/*
 * Image view that downloads a picture on AdThreadPool, decodes it with the view's width and
 * height, and posts the bitmap to the UI thread through DisplayUtils.runOnUiThread. currentUrl
 * holds the newest requested URL, and a successful result for an older URL is dropped. An empty
 * URL or a null decode falls back to the resource placeholder, then the bitmap placeholder, and
 * otherwise hides the view. The listener hears about each of these outcomes.
 */
package com.norveza.controller.ad.common.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.norveza.controller.ad.common.utils.AdThreadPool;
import com.norveza.controller.ad.common.utils.BitmapDecoder;
import com.norveza.controller.ad.common.utils.DisplayUtils;
import com.norveza.controller.network.NetFacade;

/**
 * <p>负责图片的加载</p>
 */
public class CommonNetImageView extends ImageView  {

    private Bitmap placeholderBitmap;
    /**
     * Zero means no resource placeholder is set. Any positive id takes priority over
     * placeholderBitmap in showPlaceholder.
     */
    private int placeholderResId;
    private ImageLoadListener loadListener;
    /**
     * Written on every loadImage call and read by the success runnable, so only the newest
     * request's bitmap is shown.
     */
    private String currentUrl;
    // Set when a failed load hid the view; a later successful load shows it again only then.
    private boolean hiddenByFailure;

    public CommonNetImageView(final Context context) {
        super(context);
    }

    public CommonNetImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceHolderImage(final Bitmap placeHolderBitmap) {
        placeholderBitmap = placeHolderBitmap;
        setBitmap(placeHolderBitmap);
    }

    public void setPlaceHolderImage(final int placeHolderResourceId) {
        placeholderResId = placeHolderResourceId;
        setImageResource(placeholderResId);
    }

    public void setNetImageLoaderListener(ImageLoadListener listener){
        loadListener = listener;
    }

    public void loadImage(final String url) {
        currentUrl = url;
        // A null or empty URL makes no network call and goes straight to the placeholder path, so
        // the listener gets onComplete(false, null).
        if (TextUtils.isEmpty(url)) {
            showPlaceholder();
            return;
        }
        AdThreadPool.executeTask(new Runnable() {
            @Override
            public void run() {
                final byte[] imageData;
                imageData = NetFacade.createLoader(url).executeBytes().getData();
                // Uses the view's size at the moment the worker runs, not when loadImage was
                // called.
                final Bitmap bitmap = BitmapDecoder.decodeSampled(imageData, getWidth(), getHeight());

                if (null != bitmap) {
                    DisplayUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For example, loadImage("a") then loadImage("b"): if "a" finishes
                            // last, currentUrl is "b", so the bitmap from "a" is discarded and the
                            // listener is not called.
                            if (!url.equals(currentUrl)) {
                                return;
                            }
                            // Restores visibility only when an earlier failure hid the view, so a
                            // view the caller hid stays hidden.
                            if (hiddenByFailure) {
                                hiddenByFailure = false;
                                setVisibility(View.VISIBLE);
                            }
                            setBitmap(bitmap);
                            if(loadListener != null){
                                loadListener.onComplete(true, bitmap);
                            }
                        }
                    });
                } else {
                    showPlaceholder();
                }
            }
        });
    }

    private void showPlaceholder() {
        DisplayUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fallback order is the resource id, then the bitmap, then hiding the view and
                // setting hiddenByFailure so a later success can show it again.
                if (placeholderResId > 0) {
                    setImageResource(placeholderResId);
                } else if (placeholderBitmap != null) {
                    setBitmap(placeholderBitmap);
                } else {
                    hiddenByFailure = true;
                    setVisibility(View.GONE);
                }
                if (loadListener != null) {
                    loadListener.onComplete(false, null);
                }
            }
        });
    }

    /**
     * Every bitmap shown goes through here, both loaded images and the bitmap placeholder, so
     * subclasses can change the drawable. Resource placeholders bypass it.
     */
    protected void setBitmap(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public interface ImageLoadListener {

        /**
         * Called on success with true and the decoded bitmap, or on any fallback with false and
         * null.
         */
        void onComplete(boolean success, Bitmap bitmap);

    }
}
