/*
 * Short-lived activity that shows a thumbnail of a screenshot file and lets the user share it. The
 * file path and night flag come from intent extras, and the activity finishes at once when no path
 * is present. The thumbnail is decoded at quarter size 500 ms after creation, and the activity
 * closes itself after 5 seconds. Tapping the thumbnail decodes the full file, runs it through the
 * manager's callback (decorate, otherwise crop to the screen ratio) and hands it to onShare.
 * Tapping outside the thumbnail just closes. Pending handler posts are cleared in onDestroy.
 */
package com.bravadex.android.share.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bravadex.android.share.R;
import com.bravadex.android.share.ShareConfig;
import com.bravadex.android.utils.ClickUtils;

/**
 * 屏幕截图浮层
 */
public class ScreenFloatActivity extends Activity implements View.OnClickListener {

    private ScreenshotFloatView floatView;
    private String imagePath;
    private ScreenshotManager.ScreenshotCallback callback;
    private Handler mHandler;
    private ScreenshotManager manager;
    private boolean nightMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing here skips init, so the fields stay null; onDestroy still runs and checks
        // mHandler and manager for null.
        if (!ScreenshotUtils.isValidIntent(getIntent())) {
            finish();
            return;
        }
        floatView = new ScreenshotFloatView(this);
        setContentView(floatView);
        init();
        initView();
    }

    private void init() {
        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        nightMode = intent.getBooleanExtra("nightmode", false);
        mHandler = new Handler();
        manager = ScreenshotManager.getInstance();
        // The callback is captured once, so this instance keeps the callback the manager held at
        // creation.
        callback = manager.getCallback();
    }

    private void initView() {
        floatView.setRealLayoutOnClickListener(this);
        floatView.setOtherAreaOnClickListener(this);
        floatView.setNightMode(nightMode);
        // 延迟关闭浮层
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 5000);

        final ImageView imageView = floatView.getScreenshotView();
        if (imageView != null) {
            // 延迟加载截图
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadScreenshot(imageView);
                }
            }, 500);
        }
    }

    private void loadScreenshot(ImageView target) {
        try {
            // 显示截图
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPreferQualityOverSpeed = false;
            // Sample size 4 with RGB_565 cuts memory: a 1080x1920 file decodes to 270x480 at 2
            // bytes per pixel, about 253 KB instead of about 8 MB at full ARGB size.
            options.inSampleSize = 4;
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            bitmap = processBitmap(bitmap);
            // If the file cannot be decoded and decoration also gives null, the fallback drawable
            // is shown.
            if (bitmap != null) {
                target.setImageBitmap(bitmap);
            } else {
                target.setImageResource(R.drawable.shortcut_dialog_bg);
            }
        } catch (OutOfMemoryError e) {
            if (ShareConfig.isDebug()) {
                Log.e("ScreenFloatActivity", "加载截屏图片时内存溢出");
            }
            target.setImageResource(R.drawable.shortcut_dialog_bg);
            System.gc();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (manager != null) {
            // The manager's flag is true from onStart until onDestroy sets it back to false.
            manager.setNightMode(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops the pending auto-close and thumbnail load so neither runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (manager != null) {
            manager.setNightMode(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks within the double-tap interval of the last one are dropped.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        // center_container_rl is the thumbnail card and root_rl the surrounding area. The card's
        // own listener receives taps on the card.
        int viewId = view.getId();
        if (viewId == R.id.center_container_rl) {// 单击真正的内容区域
            doShare();
        } else if (viewId == R.id.root_rl) { // 单击外围空白区域
            finish();
        }
    }

    private void doShare() {
        // Without a callback, a tap on the card does nothing and the overlay stays until the
        // timeout.
        if (callback != null) {
            Bitmap bitmap = null;
            try {
                // 加载原截图文件，并裁剪为屏幕比例
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferQualityOverSpeed = false;
                options.inJustDecodeBounds = false;
                // Full-resolution decode with the default config, unlike the thumbnail. If
                // decoding throws, onShare gets a null bitmap; if processing throws, it gets the
                // uncropped decode. The path is passed either way.
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                bitmap = processBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                if (ShareConfig.isDebug()) {
                    Log.e("ScreenFloatActivity", "点击分享时，获取原截屏文件并剪裁时内存溢出");
                }
                System.gc();
            }
            callback.onShare(bitmap, imagePath, ScreenFloatActivity.this);
            finish();
        }
    }

    private Bitmap processBitmap(Bitmap bitmap) {
        Bitmap result = null;
        if (callback != null) {
            // A non-null result from decorate replaces cropping entirely; null falls back to
            // cropToScreen.
            result = callback.decorate(bitmap);
        }
        if (result == null) {
            result = ScreenshotUtils.cropToScreen(bitmap);
        }
        return result;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The same fade pair is used when entering and when leaving.
        overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_push_fade_in, R.anim.anim_push_fade_out);
    }
}
