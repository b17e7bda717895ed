/*
 * Shows an image ad decoded from a local file. loadContent treats the asset URL as a file path and
 * decodes it to an ARGB_8888 bitmap; an empty path reports error 2 and a failed decode reports
 * error 3. A decoded bitmap is set on the image view, and a one-shot pre-draw listener calls
 * notifyStarted, so the countdown and onAdStarted follow the first draw. onRelease recycles the
 * bitmap and clears it from the view.
 */
package com.elravo.adn.alimama.sdk.topview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.elravo.adn.alimama.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TopImageAdView extends BaseTopView {
    private static final String TAG = "TopImageAdView";

    private ImageView imageView;
    private Bitmap bitmap;

    public TopImageAdView(Context context) {
        this(context, null);
    }

    public TopImageAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopImageAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews() {
        super.initViews();
        imageView = (ImageView) findViewById(R.id.mm_topview_ad_image);
        imageView.setVisibility(INVISIBLE);
    }

    @Override
    protected void loadContent() {
        startTime = SystemClock.elapsedRealtime();
        String imgUrl = adInfo.getAssetUrl();
        if (TextUtils.isEmpty(imgUrl)) {
            renderCallback.onAdShowError(adInfo, ERROR_NO_IMAGE_CACHE, "ERROR_NO_IMAGE_CACHE");
            return;
        }
        // The asset URL is used directly as a local file path.
        bitmap = decodeBitmap(new File(imgUrl));
        if(bitmap == null || bitmap.isRecycled()) {
            renderCallback.onAdShowError(adInfo, ERROR_DECODE_BITMAP, "ERROR_DECODE_BITMAP");
        } else {
            bitmap.prepareToDraw();
            showImage();
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // After recycling, the view's reference is cleared so it does not draw a recycled bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;

            if (imageView != null) {
                imageView.setImageBitmap(null);
            }
        }
    }

    private void showImage() {
        imageView.setImageBitmap(bitmap);
        imageView.setVisibility(View.VISIBLE);
        // The listener removes itself on the first pre-draw, so notifyStarted runs once for each
        // showImage.
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                notifyStarted();
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Returns null when the file cannot be opened, the data cannot be decoded or memory runs out;
     * loadContent maps null to ERROR_DECODE_BITMAP, and the stream is closed in every case.
     */
    private static Bitmap decodeBitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
