/*
 * Carries the ad results for each position in the reader (head, middle, tail, top, bottom, last
 * chapter, word link, listen, chapter) together with per-user ad state. Every ad field starts as
 * an empty AdInfoResult, so its getter returns an object rather than null unless a setter was
 * given null. userAdState has no default and stays null until setUserAdState is called.
 */
package com.norveza.ad.business.bean;

import com.norveza.reader.ad.ReadTimeTaskInfo;

public class ReaderAdInfo {
    private AdInfoResult headAd = new AdInfoResult();
    private AdInfoResult middleAd = new AdInfoResult();
    private AdInfoResult tailAd = new AdInfoResult();

    private AdInfoResult topAd = new AdInfoResult();
    private AdInfoResult bottomAd = new AdInfoResult();

    private AdInfoResult lastChapterAd = new AdInfoResult();
    private AdInfoResult wordLinkAd = new AdInfoResult();

    private AdInfoResult listenAd = new AdInfoResult();
    private ReadTimeTaskInfo readTimeTask = new ReadTimeTaskInfo();
    private AdInfoResult chapterAd = new AdInfoResult();

    public static class AdSlot2 {

    }

    /**
     * No initializer, unlike the ad fields: getUserAdState returns null until setUserAdState runs.
     */
    private UserAdState userAdState;
    private AdSlot2 adSlot = new AdSlot2();

    public AdInfoResult getChapterAd() {
        return chapterAd;
    }

    public void setChapterAd(AdInfoResult chapterAd) {
        this.chapterAd = chapterAd;
    }

    /**
     * Holds the user's coin count for today and the free-ad time; only the free-ad time can be
     * read back.
     */
    public static class UserAdState {
        private int userTodayCoin;
        private long freeAdTime;

        public void setUserTodayCoin(int userTodayCoin) {
            this.userTodayCoin = userTodayCoin;
        }

        /**
         * Stores the value passed as adBanStopTimeInterval into freeAdTime, which getFreeAdTime
         * returns unchanged.
         */
        public void setUserFreeAdTime(long adBanStopTimeInterval) {
            this.freeAdTime = adBanStopTimeInterval;
        }

        public long getFreeAdTime() {
            return freeAdTime;
        }
    }


    public void setUserAdState(UserAdState userAdState) {
        this.userAdState = userAdState;
    }

    public UserAdState getUserAdState() {
        return userAdState;
    }

    public void setWordLinkAd(AdInfoResult wordLinkAd) {
        this.wordLinkAd = wordLinkAd;
    }

    public AdInfoResult getWordLinkAd() {
        return wordLinkAd;
    }

    public AdInfoResult getHeadAd() {
        return headAd;
    }

    public void setHeadAd(AdInfoResult headAd) {
        this.headAd = headAd;
    }

    public AdInfoResult getMiddleAd() {
        return middleAd;
    }

    public void setMiddleAd(AdInfoResult middleAd) {
        this.middleAd = middleAd;
    }

    public AdInfoResult getTailAd() {
        return tailAd;
    }

    public void setTailAd(AdInfoResult tailAd) {
        this.tailAd = tailAd;
    }

    public AdInfoResult getBottomAd() {
        return bottomAd;
    }

    public void setBottomAd(AdInfoResult bottomAd) {
        this.bottomAd = bottomAd;
    }

    public AdInfoResult getLastChapterAd() {
        return lastChapterAd;
    }

    public void setLastChapterAd(AdInfoResult lastChapterAd) {
        this.lastChapterAd = lastChapterAd;
    }

    public AdInfoResult getTopAd() {
        return topAd;
    }

    public void setTopAd(AdInfoResult topAd) {
        this.topAd = topAd;
    }

    @Override
    public String toString() {
        // Prints the head, middle, tail, bottom, last chapter, word link and listen results
        // through each AdInfoResult's own toString; the top and chapter results and the user state
        // are not included.
        return "ReaderAdInfo{" +
                "head=" + headAd +
                ", middle=" + middleAd +
                ", tail=" + tailAd +
                ", bottom=" + bottomAd +
                ", lastChapter=" + lastChapterAd +
                ", wordLink=" + wordLinkAd +
                ", listen=" + listenAd +
                '}';
    }
}
