/*
 * Sends one debug tracking event, page_virtual_load_error, for a failed virtual-page load in a
 * chapter. The event carries the error code and message, the book id, its topclass value,
 * dis-type, network type and a millisecond timestamp. The public errorCode fields hold the code
 * values callers pass in.
 */
package com.norveza.reader.metrics;

import android.text.TextUtils;

import com.bravadex.android.utils.NetworkUtils;
import com.norveza.analytics.DebugTracker;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.reader.metrics.wordcount.ReadWordCountUploader;
import com.norveza.support.global.app.AppContextHolder;

/**
 * 虚拟页加载失败日志上报
 */
public class VirtualLoadErrorReporter {

    public static int errorCodeOne = 1;
    public static int errorCodeTwo = 2;
    public static int errorCodeThree = 3;
    public static int errorCodeFour = 4;
    public static int errorCodeFive = 5;
    public static int errorCodeSix = 6;
    public static int errorCodeEight = 8;

    public static void reportLoadError(int errorCode, String errorMsg, ReadBookInfo bookInfo, String chapterId) {
        // Without a book there is nothing to identify, so no event is sent.
        if (bookInfo == null) {
            return;
        }

        String bookId = bookInfo.getBookId();
        // A book with an empty id is identified by its file path instead.
        String bid = TextUtils.isEmpty(bookId) ? bookInfo.getFilePath() : bookId;

        // Uses the word-count uploader's sub-type mapping, so both reports share the same topclass
        // values.
        String topclass = String.valueOf(ReadWordCountUploader.getTopClass(bookInfo.getSubType()));
        String distype = bookInfo.getPayInfo().getDisType();
        String net = NetworkUtils.getNetworkType(AppContextHolder.getApplication());
        String stm = String.valueOf(System.currentTimeMillis());

        new DebugTracker()
                .setActionId("page_virtual_load_error")
                .putParam("reason_code", String.valueOf(errorCode))
                .putParam("reason_msg", errorMsg)
                .putParam("bid", bid)
                .putParam("cid", chapterId)
                .putParam("topclass", topclass)
                .putParam("distype", distype)
                .putParam("net", net)
                .putParam("stm", stm)
                .flush();
    }
}
