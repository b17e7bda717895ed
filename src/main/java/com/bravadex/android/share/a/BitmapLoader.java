/*
 * Declares one hook that turns a URL string into a Bitmap.
 */
package com.bravadex.android.share.a;

import android.graphics.Bitmap;

public interface BitmapLoader {

    Bitmap loadBitmap(String url);
}
