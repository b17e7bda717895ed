package com.bravadex.android.gif;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for android-gif-drawable's GifDrawable (relocated here with its LibraryLoader): the
 * library decodes in native code (libpl_droidsonroids_gif.so), which cannot load under the host.
 * The type alone is kept for the callers' checks; nothing here creates one.
 */
public abstract class GifDrawable extends Drawable {
}
