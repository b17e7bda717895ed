/*
 * An ImageView that shows a remote image by URL through the shared ImageLoader. Each load first
 * resets the view to the default resource or to no image. It then either requests the image from
 * the loader or, offline, tries only the loader's getBitmap. Results arrive through an inner
 * DisplayOptions subclass that applies non-null drawables via applyDrawable, which subclasses can
 * override; GIF support starts off.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.core.imageloader.model.ImageLoadResult;

public class NetImageView extends ImageView {

    private DisplayOptions mOptions;
    /**
     * -1 means unset; only positive ids are applied.
     */
    private int defaultImageRes = -1;
    /**
     * Set only by an offline load that found no cached bitmap, and cleared at the start of every
     * load.
     */
    private String pendingUrl;

    public NetImageView(Context context) {
        super(context);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mOptions = new DrawableLoadCallback();
        mOptions.setSupportGif(false);
    }

    public void setSupportGif(boolean support) {
        mOptions.setSupportGif(support);
    }

    public void setImageUrl(String url) {
        load(url, false, null);
    }

    public void load(String url, boolean offline, OnLoadImageListener listener) {
        // Resetting first means a reused view does not keep showing the previous URL's image while
        // the new one loads or if it fails.
        if (defaultImageRes > 0) {
            setImageResource(defaultImageRes);
        } else {
            setImageDrawable(null);
        }

        pendingUrl = null;

        if (!TextUtils.isEmpty(url)) {
            if (offline) {
                // 如果获取不到缓存，记录 pending
                if (!loadFromCache(url)) {
                    pendingUrl = url;
                }
            } else {
                ImageLoader.getInstance().load(url, mOptions, listener);
            }
        } else {
            // An empty URL also clears the placeholder held in the options.
            mOptions.setPlaceholder(null);
        }
    }

    public void setDefaultImage(int resId) {
        defaultImageRes = resId;
    }

    /**
     * The bitmap argument is unused here but passed along for overriding subclasses; it may be
     * null.
     */
    protected void applyDrawable(Drawable drawable, Bitmap bitmap) {
        setImageDrawable(drawable);
    }

    /**
     * Returns true only when a bitmap was found and applied.
     */
    private boolean loadFromCache(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Bitmap bitmap = ImageLoader.getInstance().getBitmap(uri);
            if (bitmap != null) {
                applyDrawable(new BitmapDrawable(getResources(), bitmap), bitmap);
                return true;
            }
        }
        return false;
    }

    private class DrawableLoadCallback extends DisplayOptions {
        @Override
        public void onImageLoaded(ImageLoadResult result) {
            // Null results and results without a drawable leave the reset image in place.
            if (result == null) {
                return;
            }

            Bitmap bitmap = result.bitmap;
            Drawable drawable = result.drawable;

            if (drawable != null) {
                applyDrawable(drawable, bitmap);
            }
        }
    }
}
