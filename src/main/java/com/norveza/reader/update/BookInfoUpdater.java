package com.norveza.reader.update;

import com.norveza.reader.book.BookBriefInfo;

/**
 * 书籍更新信息管理
 */
public interface BookInfoUpdater {

    /**
     * 根据书籍简要信息同步书籍信息
     * @return 更新标记
     */
    BookUpdateResult checkUpdate(BookBriefInfo briefInfo);

}
