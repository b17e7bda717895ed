/*
 * Full-screen image crop screen. Callers pass the bitmap, the result listener and optional crop
 * settings through TempStore under fixed keys, and onCreate reads them back. The crop view always
 * keeps a fixed aspect ratio. Choosing the single action-bar item crops the image, passes the
 * result (or null on failure) to the listener and closes; pressing back passes null.
 */
package com.norveza.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.image.crop.ui.CropContainerView;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.controller.main.R;

/**
 * 图片裁切，该类的使用方式有两种，一种是通过调用start()方法，直接使用默认配置，一种是通过调用startWithCropSize()方法，
 * 自定义裁切图窗口大小以及是否可改变大小。
 */
public class ImageCropActivity extends ActionBarActivity {

    /**
     * Keys shared by the static starters and onCreate; the names must match on both sides.
     */
    private static final String BITMAP_KEY = "key_bitmap";
    private static final String LISTENER_KEY = "key_listener";
    private static final String CROP_WIDTH_KEY = "key_crop_width";
    private static final String CROP_HEIGHT_KEY = "key_crop_height";
    private static final String CHANGE_CROP_SIZE_KEY = "key_change_crop_size";
    private CropContainerView cropView;
    /**
     * May be null when no listener was stored; every use checks it first.
     */
    private CropResultListener listener;

    /**
     * 开始裁切
     * @param context 上下文
     * @param image 待裁切图片
     * @param listener 裁切结果回调
     */
    public static void start(Context context, Bitmap image, CropResultListener listener) {
        // The bitmap and listener travel through TempStore rather than intent extras, because an
        // interface listener can't be put in an Intent.
        TempStore.put(BITMAP_KEY, image);
        TempStore.put(LISTENER_KEY, listener);
        Intent intent = new Intent(context, ImageCropActivity.class);
        // The context is cast to Activity, so a non-Activity context throws ClassCastException.
        ActivityLauncher.startActivity((Activity) context, intent);
    }

    /**
     * 开启裁切界面，根据传入参数设置裁切框大小以及是否可改变大小
     *
     * @param context
     * @param image
     * @param changeCropSize
     *            是否允许改变大小，true: 允许， false: 不允许
     * @param cropWidth
     *            裁切图的宽度
     * @param cropHeight
     *            裁切图的高度
     * @param listener
     */
    public static void startWithCropSize(Context context, Bitmap image, boolean changeCropSize,
            int cropWidth, int cropHeight, CropResultListener listener) {
        //参数暂存，供裁切界面读取
        TempStore.put(BITMAP_KEY, image);
        TempStore.put(LISTENER_KEY, listener);
        TempStore.put(CROP_WIDTH_KEY, cropWidth);
        TempStore.put(CROP_HEIGHT_KEY, cropHeight);
        TempStore.put(CHANGE_CROP_SIZE_KEY, changeCropSize);
        Intent intent = new Intent(context, ImageCropActivity.class);
        ActivityLauncher.startActivity((Activity) context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSlideable(false);
        super.onCreate(savedInstanceState);
        setWindowBackgroundColor(Color.parseColor("#333333"));
        listener = (CropResultListener) TempStore.get(LISTENER_KEY);
        Bitmap image = (Bitmap) TempStore.get(BITMAP_KEY);
        // Without a bitmap, the screen shows a message and closes before any view is built.
        if (image == null) {
            showMsg("图片不能为空");
            finish();
            return;
        }
        // -1 stands for a size not given, as with start(). Width and height are removed after
        // reading so a later start() call does not inherit an earlier custom size.
        int cropWidth = TempStore.getInt(CROP_WIDTH_KEY, -1);
        int cropHeight = TempStore.getInt(CROP_HEIGHT_KEY, -1);
        TempStore.remove(CROP_WIDTH_KEY);
        TempStore.remove(CROP_HEIGHT_KEY);
        // Defaults to a resizable crop window when no setting was stored.
        boolean changeCropSizeEnabled = TempStore.getBoolean(CHANGE_CROP_SIZE_KEY, true);
        cropView = new CropContainerView(this);
        cropView.setFixedAspectRatio(true);
        cropView.setCropWindowChangeEnabled(changeCropSizeEnabled);
        cropView.setCropSize(cropWidth, cropHeight);
        setContentView(cropView);
        cropView.setImageBitmap(image);
        setActionBarTitle(null);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        // The only menu item; onOptionsMenuItemSelected does not check which item fired.
        MenuItem cropPickItem = new MenuItem(this, 0, getString(R.string.image_crop_menu_pick_text));
        cropPickItem.setHighlighted(true);
        actionBar.addMenuItem(cropPickItem);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        if (listener != null && cropView != null) {
            Bitmap croppedImage = null;
            try {
                croppedImage = cropView.getCroppedImage();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the listener is called even after an OutOfMemoryError,
                // receiving null.
                listener.onImageCropped(croppedImage);
            }
        }
        // Closes the screen even when there is no listener or crop view.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (listener != null) {
            // Cancelling by back reports null, after super.onBackPressed has begun closing the
            // screen.
            listener.onImageCropped(null);
        }
    }

    public interface CropResultListener {
        public void onImageCropped(Bitmap result);
    }
}
