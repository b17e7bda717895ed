/*
 * Opens a book from a cover entry point. The three public openers pass empty strings for the
 * chapterId, gatId and gatCid values they lack and hand off to openReaderInternal. That method
 * drops requests with no usable book id or no activity, then opens the book through
 * BookOpener.openBookWithMeta. isReadFromCoverEnabled reads the feature flag from a developer
 * override before it falls back to app config.
 */
package com.norveza.bookcoverweb;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.developer.DeveloperConfig;
import com.norveza.reader.extensions.titlepage.TitleGuideConfig;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.y4.BookOpener;

public class ReadFromCoverLauncher {

    public static void openReader(Activity activity, String bookId, String from) {
        openReaderInternal(activity, bookId, "", "", "", from, false);
    }

    public static void openReaderWithFlag(Activity activity, String bookId, String from, boolean useServiceSet) {
        openReaderInternal(activity, bookId, "", "", "", from, useServiceSet);
    }

    public static void openReaderWithSource(Activity activity, String bookId, String chapterId, String gatId,
                                            String from) {
        openReaderInternal(activity, bookId, chapterId, gatId, "", from, false);
    }

    public static void openReaderInternal(Activity activity, String bookId, String chapterId, String gatId,
                                          String gatCid, String from, boolean useServiceSet) {
        if (!isBookValid(activity, bookId)) {
            return;
        }

        boolean isOpenRFC = isReadFromCoverEnabled();
        if (useServiceSet || !isOpenRFC || !TitleGuideConfig.getInstance().isInCoverWhiteList(from)) {
            BookOpener.openBookWithMeta(activity, bookId, gatCid, from, chapterId, gatId);
        } else {
            BookOpener.openBookWithMeta(activity, bookId, gatCid, from, chapterId, gatId);
        }
    }

    private static boolean isBookValid(Activity activity, String bookId) {
        // Rejects a null or empty id, the literal text "null" and a null activity, so
        // openBookWithMeta never sees any of these.
        return !TextUtils.isEmpty(bookId) && !"null".equals(bookId) && activity != null;
    }

    public static boolean isReadFromCoverEnabled() {
        // A developer key that is present wins even when it holds false; without it the app config
        // value is used, and that defaults to true when unset.
        if (DeveloperConfig.hasKey("id_debug_enter_read_from_covers")) {
            return DeveloperConfig.getBoolean("id_debug_enter_read_from_covers", false);
        } else {
            return AppConfig.getBoolean("isEnterReadFromCover", true);
        }
    }
}
