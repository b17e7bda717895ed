/*
 * Reconciles locally stored purchase state for one book and user: it marks catalog chapters as
 * paid through BookCatalogDataHelper, then records the latest purchase time through
 * BookInfoProvider. updateBuyStatus is a shorthand that calls applyBuyStatus with payment 0.
 */
package com.norveza.common;

import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.database.dao.impl.BookCatalogDataHelper;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.support.global.AppLog;

import java.util.List;

public class BuyStatusUtils {

    private static final String TAG = CommonUtils.addSqPrefix(BuyStatusUtils.class.getSimpleName());

    public static void updateBuyStatus(String bookId, String uid, String latestBuyTime, List<String> buyCids) {
        applyBuyStatus(bookId, uid, latestBuyTime, buyCids, 0);
    }

    public static void applyBuyStatus(String bookId, String uid, String latestBuyTime, List<String> buyCids, int payment) {
        // Nothing is written unless bookId, uid and latestBuyTime are all non-empty. A time that
        // is not all digits returns here, before any chapter update.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(latestBuyTime)) {
            try {
                if (!TextUtils.isDigitsOnly(latestBuyTime)) {
                    return;
                }
            } catch (NoSuchMethodError e) {
                AppLog.errorTrace(TAG, e);
            }
            if (buyCids != null && !buyCids.isEmpty()) {
                String cids = buyCids.toString();
                AppLog.d(TAG, "local buy data is different form remote data, correct cids is:" + cids + " and bid is:" + bookId + " uid is:" + uid);
                // A list holding only "-1" (case ignored) marks the whole catalog paid. Any other
                // list marks only the listed chapter ids, with the given payment value.
                if (buyCids.size() == 1 && "-1".equalsIgnoreCase(buyCids.get(0))) {
                    BookCatalogDataHelper.getInstance().updateCatalogAllToPaid(uid, bookId, "");
                } else {
                    BookCatalogDataHelper.getInstance().updateCatalogListToPaid(bookId, "", uid, buyCids, payment);
                }
            }

            AppLog.d(TAG, "update last buy time:" + latestBuyTime + " and bid is:" + bookId + " uid is:" + uid);

            // This runs even when buyCids is null or empty. A 20-digit time passes the digit check
            // but overflows Long.valueOf, so the exception is logged and any chapter updates
            // already made stay.
            try {
                BookInfoProvider.getInstance().updateLastBuyTime(bookId, uid, Long.valueOf(latestBuyTime));
            } catch (NumberFormatException e) {
                AppLog.errorTrace(TAG, e);
            }
        }
    }
}
