/*
 * Turns a book's operation configs into ad slots attached to that book, and decides when a stored
 * config should count as changed. appendOperationInfos empties the book's cache first, then goes
 * through the configs. Bottom-banner configs go into the global CacheHelper. Configs that have a
 * positive show interval become BookAppendExtInfo entries through createAppendExtInfo. Only
 * subtype 0 entries are added to the book, keyed by their unique id.
 */
package com.norveza.y4.operation;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.android.reader.bean.BookAppendExtInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.cache.CacheHelper;

import java.util.List;

public class OperationAdHelper {

    /**
     * 将运营配置组装成书籍附加的广告信息
     */
    public static void appendOperationInfos(Context context, BookInfo2 bookInfo,
                                            List<BookOperationInfo> bookOperationInfos) {
        // The cache is cleared even when the list is null or empty, so slots left from an earlier
        // call never outlive a refresh.
        bookInfo.clearCache();
        if (bookOperationInfos != null && !bookOperationInfos.isEmpty()) {
            for (BookOperationInfo operationInfo : bookOperationInfos) {
                if (operationInfo == null || !operationInfo.isAdTimeValid()) {
                    continue;
                }
                // Subtype 2 configs never become chapter slots; when the device is offline they
                // are dropped here without being cached.
                if (operationInfo.getOperationSubType() == 2) {
                    if (NetworkUtils.isNetworkConnected()) {
                        CacheHelper.putObject("key_data_holder_reader_bottom_banner_exist", true);
                        CacheHelper.putObject("key_data_holder_reader_bottom_banner", operationInfo);
                    }
                    continue;
                }

                // 只有showInterval>0的配置才组装成章节附加信息
                if (operationInfo.getShowInterval() > 0) {
                    BookAppendExtInfo ext = createAppendExtInfo(operationInfo);
                    // A subtype 1 config with a positive interval still builds an ext here, but it
                    // is thrown away.
                    if (operationInfo.getOperationSubType() == 0) {
                        // 只有subType为0的配置加入书籍信息
                        bookInfo.putChapterInfo(ext.getUniqueId(), ext);
                    }
                }
            }
        }
    }

    /**
     * Each slot is marked as a page break with scroll-mode support, and the interval becomes its
     * gap. Because breakPage is always true, subtype 0 slots pass ReadOperationImpl.isAdValid and
     * can use preloaded ads.
     */
    private static BookAppendExtInfo createAppendExtInfo(BookOperationInfo operationInfo) {
        BookAppendExtInfo ext = new BookAppendExtInfo();
        ext.setId(operationInfo.getOperationId());
        ext.setType(1);
        ext.setBreakPage(true);
        ext.setGap(operationInfo.getShowInterval());
        ext.setPageType(1);
        ext.setSupportScrollMode(true);
        ext.setShowRule(operationInfo.getShowRule());
        ext.setAppendSource(operationInfo.getOperationSource());
        ext.setAppendType(operationInfo.getOperationType());
        ext.setAppendSubType(operationInfo.getOperationSubType());
        return ext;
    }

    /**
     * 判断运营广告配置是否有变化，operationId为空时视为有变化
     */
    public static boolean isOperationChanged(BookOperationInfo bookOperationInfo,
                                             BookOperationInfo operationInfo) {
        // An empty id on the stored config returns true without comparing the two configs.
        if (TextUtils.isEmpty(bookOperationInfo.getOperationId())) {
            return true;
        }
        return bookOperationInfo.isBookOperationInfoChanged(operationInfo);
    }


}
