/*
 * Callbacks, run on the main thread by TurnChapterController, for free-read activity info, a
 * non-empty free-read hint, and a change in the book's activity flag.
 */
package com.norveza.reader.turnchapter;

import com.norveza.model.bean.gson.FreeReadAct;
import com.norveza.reader.freereadact.FreeReadHintInfo;

public interface TurnChapterListener {

    /**
     * 章末聚合拉取到限时免费信息后的回调
     */
    void onFreeReadAct(FreeReadAct freeReadAct);

    /**
     * 章末聚合拉取到限时免费提示信息后的回调
     */
    void onFreeReadHint(FreeReadHintInfo freeReadHint);

    /**
     * 书籍限时免费是否参加活动发生变化后的回调
     */
    void onActivityBookChanged(boolean isActivityBook);
}
