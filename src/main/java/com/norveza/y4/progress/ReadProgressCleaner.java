package com.norveza.y4.progress;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norveza.app.NorvezaApplication;
import com.norveza.bookshelf.util.JsonUtils;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.y4.common.file.ReadSettings;

import java.util.Iterator;
import java.util.List;

/**
 * 清除书籍的阅读进度：阅读器把进度存进用户的阅读记录（ReadSettings 按用户保存的列表），
 * 这里去掉该书的记录。
 */
public class ReadProgressCleaner {

    public static void clear(String userId, String bookId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        ReadSettings readSettings = ReadSettings.getInstance(NorvezaApplication.getApplication());
        List<BookMarkInfo> histories = JsonUtils.parseArray(readSettings.getHistory(userId), BookMarkInfo.class);
        if (histories == null || histories.isEmpty()) {
            return;
        }
        boolean removed = false;
        for (Iterator<BookMarkInfo> it = histories.iterator(); it.hasNext(); ) {
            if (bookId.equals(it.next().getBookId())) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            readSettings.putHistory(userId, JSON.toJSONString(histories));
        }
    }
}
