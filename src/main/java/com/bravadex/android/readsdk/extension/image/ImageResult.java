/*
 * Plain holder for one image-load outcome, filled field by field by loaders.
 */
package com.bravadex.android.readsdk.extension.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class ImageResult {
   public Drawable drawable;
   public Bitmap bitmap;
   public String path;
   public boolean loaded;
   public Object data;
}
