/*
 * Pairs one sentence's text with the list of rectangles it covers.
 */
package com.bravadex.android.readsdk.bean;

import android.graphics.Rect;

import java.util.List;

/**
 * 句子信息与句子对应的矩形区域列表
 */
public class SentenceInfo {

    /**
     * 句子文字
     */
    private final String content;

    /**
     * 句子对应的矩形区域列表
     */
    private final List<Rect> rectList;


    /**
     * Stores both references as given, without null checks or copying, so later changes to the
     * caller's list show through getRectList.
     */
    public SentenceInfo(String content, List<Rect> rectList) {
        this.content = content;
        this.rectList = rectList;
    }

    public String getContent() {
        return content;
    }

    public List<Rect> getRectList() {
        return rectList;
    }

    @Override
    public String toString() {
        // Prints the rectangles through the List's own toString.
        return "SdkSentenceInfo{" +
                "content='" + content + '\'' +
                ", rectList=" + rectList +
                '}';
    }
}
