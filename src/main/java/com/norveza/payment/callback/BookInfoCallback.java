/*
 * Plain base class whose onBookInfoLoaded does nothing; getBookInfoDataFromDB takes one to hand
 * back a ChapterBuyRecord.
 */
package com.norveza.payment.callback;

import com.norveza.payment.bean.ChapterBuyRecord;

public class BookInfoCallback {
    public void onBookInfoLoaded(ChapterBuyRecord record) {

    }
}
