/*
 * Applies only the base handler's syncing; it overrides neither hook, so hide changes and
 * completion add no extra flags.
 */
package com.norveza.reader.update.basic;

import android.content.Context;

import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.reader.update.BookUpdateHandler;

/**
 * 基础书籍信息更新检测
 */
public class BasicBookUpdateHandler extends BookUpdateHandler {

    public BasicBookUpdateHandler(Context context, ReadBookInfo readBookInfo) {
        super(context, readBookInfo);
    }
}
