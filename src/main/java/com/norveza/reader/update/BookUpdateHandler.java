/*
 * Brings an open book's in-memory ReadBookInfo up to date from a BookBriefInfo and records what
 * changed as flags in a new BookUpdateResult. checkUpdate runs a fixed sequence: copy any changed
 * author, name and cover, then sync the hide setting and TTS speaker list, then call
 * onUpdateFinished. Subclasses extend it only through two empty hooks: onHideChanged, called
 * during syncing when hide flips, and onUpdateFinished, called once after all syncing. The
 * ReadBookInfo is shared and mutated in place.
 */
package com.norveza.reader.update;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.android.reader.bean.FeatureInfo;
import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.reader.book.BookBriefInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍更新操作父类
 */
public abstract class BookUpdateHandler implements BookInfoUpdater {

    /**
     * Kept for subclasses; ChapterBookUpdateHandler uses it to check network state.
     */
    protected Context mContext;
    protected ReadBookInfo mReadBookInfo;

    public BookUpdateHandler(Context context, ReadBookInfo readBookInfo) {
        mContext = context;
        mReadBookInfo = readBookInfo;
    }

    /**
     * Each call builds a fresh result, so flags never carry over between checks; onUpdateFinished
     * runs last so a subclass sees every flag raised by both sync steps.
     */
    @Override
    public BookUpdateResult checkUpdate(BookBriefInfo briefInfo) {
        BookUpdateResult bookUpdateResult = new BookUpdateResult();
        syncBookInfo(briefInfo, bookUpdateResult);
        syncSettings(briefInfo, bookUpdateResult);
        onUpdateFinished(bookUpdateResult);
        return bookUpdateResult;
    }

    /**
     * 同步一些会改变页面上信息的更新，如作者、书名、封面等
     *
     * @param briefInfo        书籍简要信息
     * @param bookUpdateResult 更新结果，保存更新标记位
     */
    private void syncBookInfo(BookBriefInfo briefInfo, BookUpdateResult bookUpdateResult) {
        // TextUtils.equals treats two nulls as equal and null versus text as different; a
        // differing brief value, even null, overwrites the stored one and raises bookInfoChanged.
        if (!TextUtils.equals(mReadBookInfo.getAuthorId(), briefInfo.getAuthorId())) {
            bookUpdateResult.setBookInfoChanged(true);
            mReadBookInfo.setAuthorId(briefInfo.getAuthorId());
        }
        if (!TextUtils.equals(mReadBookInfo.getBookName(), briefInfo.getBookName())) {
            bookUpdateResult.setBookInfoChanged(true);
            mReadBookInfo.setBookName(briefInfo.getBookName());
        }
        if (!TextUtils.equals(mReadBookInfo.getImageUrl(), briefInfo.getCoverUrl())) {
            bookUpdateResult.setBookInfoChanged(true);
            mReadBookInfo.setImageUrl(briefInfo.getCoverUrl());
        }

        // Only formats "2" sets type 1; any other value leaves type unchanged, and this step
        // raises no flag.
        if (TextUtils.equals("2", briefInfo.getFormats())) {
            mReadBookInfo.setType(1);
        }
    }

    /**
     * 同步书籍的一些设置
     *
     * @param briefInfo        书籍简要信息
     * @param bookUpdateResult 更新结果，保存更新标记位
     */
    private void syncSettings(BookBriefInfo briefInfo, BookUpdateResult bookUpdateResult) {
        // Read without a null check, so ReadBookInfo must supply a FeatureInfo.
        FeatureInfo featureInfo = mReadBookInfo.getFeatureInfo();
        // The new value is stored before the hook runs, so a subclass reading isHide inside
        // onHideChanged sees the updated state.
        if (featureInfo.isHide() != briefInfo.isHide()) {
            featureInfo.setHide(briefInfo.isHide());
            onHideChanged(bookUpdateResult);
        }

        boolean needUpdateTopMenu = bookUpdateResult.isSettingTopViewMenuChanged();
        boolean needUpdateInfo = bookUpdateResult.isBookInfoChanged();
        boolean needRefreshPage = bookUpdateResult.isNeedRePaging();

        // Each speaker entry becomes its own single-entry map, in insertion order, e.g. {a=x, b=y}
        // gives [{a=x}, {b=y}]; a null or empty map keeps the existing relate list.
        LinkedHashMap<String, String> ttsSpeaker = briefInfo.getTtsSpeaker();
        if (ttsSpeaker != null && ttsSpeaker.size() > 0) {
            List<Map<String, String>> relateList = new ArrayList<>();
            for (Map.Entry<String, String> entry : ttsSpeaker.entrySet()) {
                Map<String, String> map = new HashMap<>();
                map.put(entry.getKey(), entry.getValue());
                relateList.add(map);
            }
            featureInfo.setRelateList(relateList);
        }
        if (needUpdateInfo) {
            bookUpdateResult.setBookInfoChanged(true);
        }
        if (needRefreshPage) {
            bookUpdateResult.setNeedRePaging(true);
        }
        if (needUpdateTopMenu) {
            bookUpdateResult.setSettingTopViewMenuChanged(true);
        }
    }

    /**
     * 隐藏状态变化
     * @param bookUpdateResult 更新结果
     */
    protected void onHideChanged(BookUpdateResult bookUpdateResult) {

    }

    /**
     * 所有更新完毕后的操作
     */
    protected void onUpdateFinished(BookUpdateResult bookUpdateResult) {

    }
}
