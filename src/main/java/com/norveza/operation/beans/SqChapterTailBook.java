/*
 * Maps a chapter-end book recommendation onto public fields with fastjson annotations. parse turns
 * an org.json object back into text and lets fastjson fill the recommendation text, the book info
 * and the strategy list. isDataValid is the check callers apply to the parsed result before using
 * it.
 */
package com.norveza.operation.beans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 章末推荐书籍数据
 */
public class SqChapterTailBook {

    public static final String STRATEGY_ID_EXCHANGE = "1"; // 交换
    public static final String STRATEGY_ID_ONE_WEEK = "2"; // 一周

    /**
     * The JSONField name ties the JSON key "recomText" to this m-prefixed field. Every field below
     * follows the same pattern, so renaming a field is safe but changing the name string breaks
     * the mapping.
     */
    @JSONField(name = "recomText")
    public String mRecomText;
    @JSONField(name = "bookInfo")
    public ChapterTailBookInfo mChapterTailBookInfo;
    @JSONField(name = "list")
    public ArrayList<StrategyInfo> mStrategyList;

    /**
     * 解析JSONObject，失败时返回null
     */
    public static SqChapterTailBook parse(JSONObject obj) {
        // Any failure returns null instead of throwing: bad JSON, a type mismatch, or a
        // NullPointerException when obj is null.
        try {
            return JSON.parseObject(obj.toString(), SqChapterTailBook.class);
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public boolean isDataValid() {
        // A parse can succeed even when no keys match, which leaves every field null. This check
        // needs book info and at least one strategy entry, so an empty "list" array counts as
        // invalid.
        return mChapterTailBookInfo != null && mStrategyList != null && !mStrategyList.isEmpty();
    }

    public static class ChapterTailBookInfo {
        @JSONField(name = "rid")
        public String mRid;
        @JSONField(name = "authorId")
        public String mAuthorId;
        @JSONField(name = "bookId")
        public String mBookId;
        @JSONField(name = "bookName")
        public String mBookName;
        @JSONField(name = "chapterNum")
        public String mChapterNum;
        @JSONField(name = "classId")
        public String mClassId;
        @JSONField(name = "className")
        public String mClassName;
        /**
         * Primitive fields such as this one, mLastInsTime and mWordCount hold false or 0 when
         * their key is absent.
         */
        @JSONField(name = "coverIsOpen")
        public boolean mCoverIsOpen;
        @JSONField(name = "desc")
        public String mDesc;
        @JSONField(name = "hide")
        public boolean mHide;
        @JSONField(name = "imgUrl")
        public String mImgUrl;
        @JSONField(name = "lastInsTime")
        public long mLastInsTime;
        @JSONField(name = "listIsOpen")
        public boolean mListIsOpen;
        @JSONField(name = "readIsOpen")
        public boolean mReadIsOpen;
        @JSONField(name = "shelfStatus")
        public String mShelfStatus;
        @JSONField(name = "state")
        public String mState;
        @JSONField(name = "tag")
        public String mTag;
        @JSONField(name = "wordCount")
        public float mWordCount;
        @JSONField(name = "authorName")
        public String mAuthorName;
    }

    public static class StrategyInfo {
        @JSONField(name = "strategyId")
        public String mStrategyId;
        @JSONField(name = "displayText")
        public String mDisplayText;
    }
}
