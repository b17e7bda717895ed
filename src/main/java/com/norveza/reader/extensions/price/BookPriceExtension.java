/*
 * Builds paid-page info for a whole book from the price saved for it in the local book database,
 * looked up by book id and user id on every call. A stored price of -1 or one equal to zero is
 * treated as free. The base builder calls back into this class for the price text, the cache-tip
 * decision, the extra pay button and whether the reader can afford it. Affordability counts beans
 * first and then beans plus balance.
 */
package com.norveza.reader.extensions.price;

import android.content.Context;

import com.bravadex.android.readsdk.controller.MarkInfo;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.reader.bean.ChapterInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.bean.ReaderChapterInfo;
import com.norveza.database.dao.impl.BookInfoProvider;
import com.norveza.database.model.BookInfo;
import com.norveza.reader.extensions.BaseReaderPageInfoBuilder;
import com.norveza.reader.extensions.PageButtonInfo;
import com.norveza.reader.extensions.PageExtensionInfo;

import java.util.List;

/**
 * 按本地保存的书籍价格构建付费页信息
 */
public class BookPriceExtension extends BaseReaderPageInfoBuilder {
    public BookPriceExtension(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }

    @Override
    protected String getPriceText(MarkInfo markInfo) {
        float price = getBookPrice();
        // e.g. a stored 12.5 gives "12.5", while a missing record, -1 or 0 gives "0.0".
        return (price != -1) && !(CommonUtils.isFloatEqual(price, 0.00f))
                ? Float.toString(price) : "0.0";
    }

    private float getPayPrice() {
        float price = getBookPrice();
        return (price != -1) && !(CommonUtils.isFloatEqual(price, 0.00f)) ? price : 0.00f;
    }

    /**
     * Each call queries the provider afresh, so edits to the stored book record show up on the
     * next page build.
     */
    public float getBookPrice() {
        BookInfo bookInfo = BookInfoProvider.getInstance()
                .getBookInfo("", mBookInfo.getBookId(), mBookInfo.getUserId());

        // A book with no local record is priced at 0.
        if (bookInfo == null) {
            return 0.00f;
        }

        float price = bookInfo.getBookPrice();
        return (price != -1) && !(CommonUtils.isFloatEqual(price, 0.00f)) ? price : 0.00f;
    }

    @Override
    protected boolean isCacheTipNeeded(MarkInfo markInfo) {
        ChapterInfo chapterInfo = mBookInfo.findChapterInfoByIndex(markInfo.getChapterIndex());
        if (chapterInfo instanceof ReaderChapterInfo) {
            com.bravadex.android.readsdk.bean.ChapterInfo info
                    = ((ReaderChapterInfo) chapterInfo).getSdkChapter();
            // Only chapters wrapped as ReaderChapterInfo whose SDK chapter is present and reports
            // isNotFlagBit4 need the cache tip; anything else returns false.
            return (info != null) && info.isNotFlagBit4();
        }
        return false;
    }

    @Override
    protected void addSubclassButtons(MarkInfo markInfo, PageExtensionInfo pageExtensionInfo, List<PageButtonInfo> buttons) {
        float balance = getBalanceValue();
        float beanVal = getBeanTotalValue();
        float price = getPayPrice();
        PageButtonInfo buttonInfo;
        // A fresh button is added only when the inherited assignPayButton returns true for this
        // price, balance and bean total.
        if (assignPayButton(markInfo, buttonInfo = new PageButtonInfo(), price, balance, beanVal)) {
            buttons.add(buttonInfo);
        }
    }

    @Override
    protected boolean canBuyChapter(MarkInfo markInfo) {
        float payRealPrice = getBalanceValue();
        float payVirtualPrice = getBeanTotalValue();
        float price = getPayPrice();
        // Beans alone may cover the price; otherwise beans and balance together must, e.g. price
        // 10, beans 4 and balance 7 give 11, so the chapter is affordable.
        if (payVirtualPrice >= price) {
            return true;
        }
        if (payVirtualPrice + payRealPrice >= price) {
            return true;
        }
        return false;
    }

}
