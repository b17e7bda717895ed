/*
 * Wraps a Uri as an immutable image request that can only be built through of(), which rejects
 * null. A file Uri whose raw path does not exist is replaced by one built from the URL-decoded
 * path. The bitmap and resource id always stay null, and memory caching starts enabled.
 */
package com.norveza.image.browser;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A request for an image given by its uri.
 */
public final class ImageRequest {

    private final Uri uri;
    private final Integer resourceId;
    private final Bitmap bitmap;
    private boolean memoryCacheEnabled;
    private int sourceWidth;
    private int sourceHeight;
    private Rect region;
    private boolean cached;

    private ImageRequest(Uri uri) {
        String uriString = uri.toString();
        if (uriString.startsWith("file:///") && !new File(uriString.substring(7)).exists()) { // 转码
            try {
                uri = Uri.fromFile(new File(URLDecoder.decode(uriString.substring(7), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
            }
        }

        this.bitmap = null;
        this.uri = uri;
        this.resourceId = null;
        this.memoryCacheEnabled = true;
    }

    /**
     * Creates a request for the given uri.
     */
    public static ImageRequest of(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Uri must not be null");
        }
        return new ImageRequest(uri);
    }

    public final Uri getUri() {
        return uri;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final Integer getResourceId() {
        return resourceId;
    }

    public final boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public final int getSWidth() {
        return sourceWidth;
    }

    public final int getSHeight() {
        return sourceHeight;
    }

    public final Rect getRegion() {
        return region;
    }

    public final boolean isCached() {
        return cached;
    }

}
