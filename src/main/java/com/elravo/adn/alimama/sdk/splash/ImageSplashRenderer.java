/*
 * Renders an image splash. The image view stays hidden until the ad's local asset file decodes;
 * then it shows the bitmap and starts the base countdown on its first pre-draw. Decode failures go
 * to the listener as show errors, and the bitmap is recycled together with the base class's bitmap
 * on release.
 */
package com.elravo.adn.alimama.sdk.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.elravo.adn.alimama.R;
import com.elravo.adn.alimama.sdk.api.AdConfig2;

import java.io.File;

/**
 * image splash
 */
public class ImageSplashRenderer extends BaseAdRenderer {
    private static final String LOG_TAG = "BaseAdRenderer";

    private ImageView imageView;
    private Bitmap bitmap;

    public ImageSplashRenderer(Context context, AdConfig2 adConfig) {
        this(context, null, adConfig);
    }

    public ImageSplashRenderer(Context context, AttributeSet attrs, AdConfig2 adConfig) {
        this(context, attrs, 0, adConfig);
    }

    public ImageSplashRenderer(Context context, AttributeSet attrs, int defStyleAttr, AdConfig2 adConfig) {
        super(context, attrs, defStyleAttr, adConfig);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        imageView = findViewById(R.id.mm_splash_image);
        // Hidden until a bitmap is set, so no empty frame shows.
        imageView.setVisibility(INVISIBLE);
    }

    @Override
    protected void onRenderContent() {
        // Click, close and finish durations in the base class are measured from this moment.
        startTime = SystemClock.elapsedRealtime();
        String assetFilePath = adInfo.getAssetUrl();
        // An empty asset path reports code 2 and no countdown starts; a failed decode below
        // reports code 3.
        if (TextUtils.isEmpty(assetFilePath)) {
            listener.onAdShowError(adInfo, 2, "ERROR_NO_IMAGE_CACHE");
            return;
        }
        bitmap = decodeBitmap(new File(assetFilePath));

        if (bitmap == null || bitmap.isRecycled()) {
            listener.onAdShowError(adInfo, 3, "ERROR_DECODE_BITMAP");
        } else { // get bitmap
            bitmap.prepareToDraw();
            displayImage();
        }
    }

    @Override
    public void releaseBitmap() {
        super.releaseBitmap();
        // Clears the image view after recycling so it no longer draws the recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
        }
    }

    private void displayImage() {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(VISIBLE);
        // Starts the countdown, and so reports onAdStarted, just before the image is first drawn;
        // the listener removes itself so this runs once.
        imageView
                .getViewTreeObserver()
                .addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                startCountdown();
                                imageView.getViewTreeObserver()
                                        .removeOnPreDrawListener(this);
                                return true;
                            }
                        });
    }
}
