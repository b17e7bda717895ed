/*
 * Resolves a path or URL to a file that exists: a non-network string is first tried as a local
 * path, then the ImageLoader disk cache is asked, and null is returned when neither gives an
 * existing file.
 */
package com.norveza.image.browser;

import android.text.TextUtils;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import android.webkit.URLUtil;
import com.norveza.support.global.app.AppConfig;

import java.io.File;

/**
 * Finds the local or disk-cached file for an image path or URL.
 */
public class CachedFileLookup {

    private static final boolean DEBUG = AppConfig.DEBUG;

    public static File findCachedFile(String uri) {

        if (TextUtils.isEmpty(uri))
            return null;

        if (!URLUtil.isNetworkUrl(uri)) {
            File localFile = new File(uri);
            if (localFile.exists())
                return localFile;
        }

        File imageFile = ImageLoader.getInstance().getDiskCacheFile(uri);

        return imageFile != null && imageFile.exists() ? imageFile : null;
    }
}
