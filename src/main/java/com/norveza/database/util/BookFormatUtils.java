/*
 * Checks whether a book's format field is the string "2". The check runs either on a given
 * BookInfoBean or after looking the book up by user and book id through the BookInfoProvider
 * singleton.
 */
package com.norveza.database.util;

import android.text.TextUtils;

import com.norveza.core.bean.BookInfoBean;
import com.norveza.database.dao.impl.BookInfoProvider;

/**
 * 描述:书籍格式类
 */

public class BookFormatUtils {

    /**
     * 通过ID判断书籍格式是否为2
     */
    public static boolean isBookFormatById(String userId, String id) {
        BookInfoProvider provider = BookInfoProvider.getInstance();
        // The first argument is passed as null. If the lookup yields null, isBookFormatTwo returns
        // false.
        BookInfoBean infoBean = provider.getBookInfoBean(null, userId, id);
        return isBookFormatTwo(infoBean);
    }

    /**
     * 判断书籍格式是否为2
     */
    public static boolean isBookFormatTwo(BookInfoBean bookInfo) {
        if (bookInfo != null
                && TextUtils.equals(bookInfo.getFormat(), "2")) {
            return true;
        }
        return false;
    }
}
