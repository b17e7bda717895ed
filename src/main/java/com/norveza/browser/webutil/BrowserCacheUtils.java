/*
 * Decides how a WebView resource request is answered. URLs tagged with the query parameter
 * sq_webres=1 are served from the image loader's disk cache, and all others go to the HTTP DNS
 * interceptor. For a tagged URL, the MIME type comes from the file extension in the path, and the
 * response streams the cached file as UTF-8. An unknown type, a missing cache file or path, or an
 * exception makes the result null.
 */
package com.norveza.browser.webutil;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.bravadex.android.core.imageloader.api.ImageLoader;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.StringUtils2;
import com.norveza.browser.model.WebRequest;
import com.norveza.browser.model.WebResponse;
import com.norveza.support.global.AppLog;
import com.norveza.support.httpdns.HttpDnsWebInterceptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 请求拦截，返回缓存的网页资源
 */
public class BrowserCacheUtils {

    private static final String TAG = CommonUtils.addSqPrefix("BrowserCacheUtils");

    public static WebResponse shouldInterceptRequest(View rootView, String url, WebRequest request) {

        if (!isWebResourceUrl(url)) {
            // httpdns拦截
            return HttpDnsWebInterceptor.shouldInterceptRequest(rootView, url, request);
        }

        return buildCachedResponse(rootView, url);
    }

    private static WebResponse buildCachedResponse(View rootView, String url) {
        if (isWebResourceUrl(url)) {
            String mimeType = null;
            String extension = getFileExtensionFromUrl(url);
            // Example: ".../logo.png?sq_webres=1" gives the extension "png" and the MIME type
            // "image/png"; an extension the map does not know yields null and no response.
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if (!StringUtils2.isEmpty(mimeType)) {
                try {
                    // Runs before the disk file lookup; an exception from either call is logged
                    // and ends in null.
                    ImageLoader.getInstance().getCachedResult(url, false);
                    File cacheFile = ImageLoader.getInstance().getDiskCacheFile(url);
                    if (cacheFile != null) {
                        String path = cacheFile.getPath();
                        if (!StringUtils2.isEmpty(path)) {
                            return new WebResponse(mimeType, "UTF-8", openCacheFile(path));
                        }
                    }
                } catch (Exception e) {
                    AppLog.errorTrace(TAG, e);
                }
            }
        }
        return null;
    }

    /**
     * Returns null when the file does not exist or cannot be opened, and that null becomes the
     * response's stream.
     */
    private static InputStream openCacheFile(String path) {
        File cacheFile = new File(path);
        InputStream inputStream = null;
        if (cacheFile.exists()) {
            try {
                inputStream = new FileInputStream(cacheFile);
            } catch (FileNotFoundException e) {
            }
        }
        return inputStream;
    }

    public static String getFileExtensionFromUrl(String url) {
        String extension = "";
        if (!TextUtils.isEmpty(url)) {
            // A '#' or '?' is stripped only after the first character, because the checks are > 0.
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');

            String path = (filenamePos >= 0) ? url.substring(filenamePos + 1) : url;

            // if the filename contains special characters, we don't
            // consider it valid for our matching purposes:
            if (!path.isEmpty() && Pattern.matches("[a-zA-Z_0-9" + "@\\.\\-\\(\\)\\%]+", path)) {
                int dotPos = path.lastIndexOf('.');
                if (dotPos >= 0) {
                    extension = path.substring(dotPos + 1);
                }
            }
        }
        return extension;
    }

    private static boolean isWebResourceUrl(String url) {
        try {
            if (!StringUtils2.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // Opaque URIs such as "mailto:x" are skipped, since query lookup applies only to
                // hierarchical ones; parse failures are logged and treated as untagged.
                if (uri != null && uri.isHierarchical()) {
                    String sqWebResQuery = uri.getQueryParameter("sq_webres");
                    // Only the exact value "1" counts; "true" or an absent parameter does not.
                    return StringUtils2.equals(sqWebResQuery, "1");
                }
            }
        } catch (Exception e) {
            AppLog.errorTrace(TAG, e);
        }

        return false;
    }
}
