package com.norveza.image.browser.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.image.browser.ImageRequest;

/**
 * 显示图片文件的视图：按屏幕大小降采样解码，避免大图占满内存；解码完成后通知 OnImageEventListener
 */
public class SubsamplingScaleImageView extends ImageView {

    private OnImageEventListener onImageEventListener;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        onImageEventListener = listener;
    }

    /**
     * 显示请求所指的图片文件；文件不能解码时保持原样
     */
    public void setImage(ImageRequest request) {
        String path = request.getUri().getPath();
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = DisplayUtils.getScreenWidth(getContext()) * 2;
        int maxHeight = DisplayUtils.getScreenHeight(getContext()) * 2;
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        setImageBitmap(bitmap);
        if (onImageEventListener != null) {
            onImageEventListener.onImageLoaded();
        }
    }

    public interface OnImageEventListener {
        void onImageLoaded();
    }

    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onImageLoaded() {
        }
    }
}
