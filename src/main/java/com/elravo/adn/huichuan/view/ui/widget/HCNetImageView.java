/*
 * Image view that downloads a picture by URL on a background task, decodes it off the UI thread
 * and shows it on the UI thread. loadImage records the latest url, and a response for an older url
 * is dropped, so only the last requested image appears. Empty urls and failed requests fall back
 * to showPlaceHolder, which shows a resource placeholder, else a bitmap placeholder, else hides
 * the view. The optional listener gets success with the bitmap, or failure with null.
 */
package com.elravo.adn.huichuan.view.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elravo.adn.huichuan.utils.http.HttpCallback2;
import com.elravo.adn.huichuan.utils.http.HttpClient;
import com.elravo.adn.huichuan.utils.HcThreadUtils;
import com.elravo.adn.huichuan.utils.TaskUtil;

/**
 * 通用的网络图片加载实现
 */
public class HCNetImageView extends ImageView {

    public HCNetImageView(Context context) {
        super(context);
    }

    public HCNetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int placeHolderResId; // 占位图资源ID
    private Bitmap placeHolderBitmap; // placeHolder图片Bitmap
    // Set when a failed load hid the view; a later successful load shows it again only then.
    private boolean hiddenByFailure;
    // The url of the latest load; an earlier load that finishes later is not shown.
    private String currentUrl;

    private NetImageLoadListener loadListener;


    /**
     * 设置占位图片
     *
     * @param placeHolderBitmap placeHolderBitmap
     */
    public void setPlaceHolderImage(Bitmap placeHolderBitmap) {
        this.placeHolderBitmap = placeHolderBitmap;
        setBitmap(placeHolderBitmap);
    }

    /**
     * Whenever the id is above zero it wins over a bitmap placeholder in showPlaceHolder, so
     * setting a bitmap later does not replace an id set earlier.
     */
    public void setPlaceHolderImage(int resId) {
        placeHolderResId = resId;
        setImageResource(resId);
    }

    public void setNetImageLoaderListener(NetImageLoadListener listener) {
        this.loadListener = listener;
    }

    /**
     * description : 加载网络图片
     *
     * @param mIconUrl mIconUrl
     */
    public void loadImage(final String mIconUrl) {
        // Recorded before the empty check so that an empty url also makes any load still in flight
        // stale.
        currentUrl = mIconUrl;
        if (TextUtils.isEmpty(mIconUrl)) {
            showPlaceHolder();
            return;
        }
        TaskUtil.execute((Runnable) () -> HttpClient.request(mIconUrl, new HttpCallback2() {
            @Override
            public void onFailure(Throwable error, String msg) {
                showPlaceHolder();
            }

            @Override
            public void onSuccess(byte[] data, int statusCode) {
                // Decoding stays on the request's thread; a result that cannot be decoded, or is
                // already recycled, ends the load here with no placeholder and no listener call.
                final Bitmap bitmap = HcThreadUtils.decodeBitmap(data);
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                HcThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: loadImage("a") and then loadImage("b"); if "a" answers last,
                        // currentUrl is "b" and the "a" bitmap is skipped. mIconUrl is not empty
                        // here, because empty urls return early.
                        if (!mIconUrl.equals(currentUrl)) {
                            return;
                        }
                        // Visibility is restored only when a failure hid the view, so a view the
                        // caller set to GONE stays hidden.
                        if (hiddenByFailure) {
                            hiddenByFailure = false;
                            setVisibility(VISIBLE);
                        }
                        setBitmap(bitmap);
                        if (loadListener != null) {
                            loadListener.onComplete(true, bitmap);
                        }
                    }
                });
            }
        }));
    }

    private void showPlaceHolder() {
        HcThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (placeHolderResId > 0) {
                    setImageResource(placeHolderResId);
                } else if (placeHolderBitmap != null) {
                    setBitmap(placeHolderBitmap);
                } else {
                    // Records that this class hid the view, so the next successful load can show
                    // it again.
                    hiddenByFailure = true;
                    setVisibility(GONE);
                }
                if (loadListener != null) {
                    loadListener.onComplete(false, null);
                }
            }
        });
    }

    protected void setBitmap(Bitmap bitmap) {
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public interface NetImageLoadListener {
        void onComplete(boolean success, Bitmap bitmap);
    }
}
