package com.norveza.y4.listener;

import android.app.Activity;

import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.settings.ReadSettingsPresenter;

import java.io.Serializable;

/**
 *
 * @Description:阅读界面数据统计监听
 */
public interface ReadStatisticsListener extends Serializable{

    /**
     * 进入书籍时调用
     */
    void onEnterBook(Activity activity,BookInfo2 bookInfo,String userId);

    /**
     * 阅读界面暂停时调用
     */
    void onPause(Activity activity, BookInfo2 bookInfo, String userId, ReadSettingsPresenter readSettingsPresenter, ChapterState chapterState);
}
