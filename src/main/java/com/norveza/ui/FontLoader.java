/*
 * Supplies a title typeface, preferring a font file downloaded into a font directory and falling
 * back to a font bundled in the app assets. downloadFont queues the download and getTypeface reads
 * the result, and both use the same path built from fontDirPath and the name FONT_SONG.
 * getTypeface keeps the first non-null typeface in a static field, so a font that finishes
 * downloading after the asset font was cached is not used while the class stays loaded.
 */
package com.norveza.ui;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.bravadex.android.utils.FileUtils2;
import com.bravadex.android.utils.NetworkUtils;
import com.norveza.common.UrlConstants;
import com.norveza.service.down.DownFileManager;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.y4.download.FontDownloader;

import java.io.File;

public class FontLoader {
    private static final String fontDirPath = FontDownloader.fontDir + "title_song/";

    private static Typeface cachedTypeface;

    public static void downloadFont() {
        // The download is queued only on Wi-Fi and only when no file already exists at the path
        // that loadDownloadedFont reads.
        if (!NetworkUtils.isWifi()) {
            return;
        }
        String url = UrlConstants.getFontSongUrl();
        File file = new File(fontDirPath + "FONT_SONG");
        if (!file.exists()) {
            DownFileManager.getInstance().addDownloadTask2(url, url, fontDirPath, "FONT_SONG");
        }
    }

    public static Typeface loadDownloadedFont() {
        File file = new File(fontDirPath + "FONT_SONG");
        if (file.exists()) {
            try {
                return Typeface.createFromFile(file);
            } catch (Throwable e) {
                FileUtils2.deleteFile(file);
                return null;
            }
        } else {
            return null;
        }
    }

    public static Typeface loadAssetFont() {
        try {
            AssetManager mgr = AppContextHolder.getApplication().getAssets();
            return Typeface.createFromAsset(mgr, "fonts/SourceHanSerifCN-Bold.otf");
        } catch (Throwable e) {
            return null;
        }
    }

    public static Typeface getTypeface() {
        if (cachedTypeface != null) {
            return cachedTypeface;
        }
        Typeface typeface = loadDownloadedFont();
        if (typeface == null) {
            typeface = loadAssetFont();
        }
        // A null result is cached as null, so every later call tries both sources again until one
        // succeeds.
        cachedTypeface = typeface;
        return cachedTypeface;
    }
}
