package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Umeng share SDK's image: a bitmap, or a drawable resource decoded on demand.
 */
public class UMImage {

    private final Context mContext;
    private Bitmap mBitmap;
    private final int mResId;

    public UMImage(Context context, Bitmap bitmap) {
        mContext = context;
        mBitmap = bitmap;
        mResId = 0;
    }

    public UMImage(Context context, int resId) {
        mContext = context;
        mResId = resId;
    }

    /**
     * @return the image as PNG bytes, or null when it cannot be decoded
     */
    public byte[] asBinImage() {
        if (mBitmap == null && mResId != 0) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
        }
        if (mBitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
